// Applies a CQL file to the local Cassandra, statement by statement, once it answers on 127.0.0.1:9042.
// Run by hosts/start.sh with the driver jar among Cassandra's own: java -cp "<lib>/*" hosts/ApplySchema.java <file>
import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Session;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ApplySchema {
    public static void main(String[] args) throws Exception {
        String cql = new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8");
        for (int attempt = 1; ; attempt++) {
            try (Cluster cluster = Cluster.builder().addContactPoint("127.0.0.1").withoutJMXReporting().build();
                 Session session = cluster.connect()) {
                for (String statement : cql.split(";")) {
                    if (!statement.trim().isEmpty()) session.execute(statement);
                }
                return;
            } catch (com.datastax.driver.core.exceptions.NoHostAvailableException e) {
                if (attempt == 120) throw e;
                Thread.sleep(1000);
            }
        }
    }
}
