CREATE KEYSPACE IF NOT EXISTS catalog WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1};
CREATE TABLE IF NOT EXISTS catalog.cache_full_title_details (key text PRIMARY KEY, value text);
CREATE TABLE IF NOT EXISTS catalog.cache_full_series_details (key text PRIMARY KEY, value text);
CREATE TABLE IF NOT EXISTS catalog.cache_full_package_details (key text PRIMARY KEY, value text);
CREATE TABLE IF NOT EXISTS catalog.cache_full_channel_maps (key text PRIMARY KEY, value text);
CREATE TABLE IF NOT EXISTS catalog.cache_full_program_schedules (key text PRIMARY KEY, value text);
CREATE TABLE IF NOT EXISTS catalog.cache_full_program_details_live (key text PRIMARY KEY, value text);
