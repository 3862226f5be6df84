/*
 * Checks two startup paths of the database-held settings against the MariaDB that JDBC reaches: a
 * properties_config row overrides the same key from application.properties once the shared Spring
 * context of EmsTestBase is running, and DatabaseInitializer executes a SQL file found on the
 * class path. The static JdbcTemplate is built outside Spring so the static JUnit hooks can write
 * rows.
 */
package com.ae.ems;

import com.ae.ems.sharding.DatabaseInitializer;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AeEmsServerApplicationTest extends EmsTestBase {

    static final JdbcTemplate JDBC = new JdbcTemplate(new DriverManagerDataSource("jdbc:mariadb://127.0.0.1:3306/ems", "ems", "ems"));

    @Autowired
    Environment environment;

    /**
     * A properties_config row for a setting that application.properties also sets, in place before the program starts.
     */
    @BeforeAll
    static void addSettingRow() {
        // Deleting first means a leftover row from an interrupted run is replaced, so the key
        // always has exactly one row after the insert.
        removeSettingRow();
        JDBC.update("insert into properties_config (properties_name, properties_value) values (?, ?)", "netty.tcp.server.uaPort", "8001");
    }

    @AfterAll
    static void removeSettingRow() {
        // Also reused by addSettingRow; when no row matches, the delete simply affects zero rows.
        JDBC.update("delete from properties_config where properties_name = ?", "netty.tcp.server.uaPort");
    }

    @Test
    void databaseSettingsRowsWinAtStart() throws Exception {
        // the row db/setup.sh inserts into properties_config, loaded by DatabaseInitializer
        assertEquals("properties_config", environment.getProperty("ems.database.config"));
        // the amplifier server took its port from the row
        assertEquals("8001", environment.getProperty("netty.tcp.server.uaPort"));
        // The constructor throws if nothing listens on that port, which fails the test.
        new Socket("127.0.0.1", 8001).close();
    }

    @Test
    void sqlFileRunsFromTheClassPath(@Autowired DatabaseInitializer initializer) throws Exception {
        // Resolves against the root of the test class-path output, so the file becomes the
        // class-path resource static/data.sql.
        Path file = Paths.get(AeEmsServerApplicationTest.class.getResource("/").toURI()).resolve("static/data.sql");
        // The static directory may not exist under the test output yet.
        Files.createDirectories(file.getParent());
        Files.write(file, "insert into properties_config (properties_name, properties_value) values ('ems.test.sqlFile', '1');\n"
                .getBytes(StandardCharsets.UTF_8));
        try {
            initializer.executeSqlFile();
            // A count of 1 shows the file's single insert ran once.
            assertEquals(1, JDBC.queryForObject("select count(*) from properties_config where properties_name = ?", Integer.class, "ems.test.sqlFile"));
        } finally {
            // Cleanup runs even on failure so later tests and runs neither see the file nor the
            // row.
            Files.delete(file);
            JDBC.update("delete from properties_config where properties_name = ?", "ems.test.sqlFile");
        }
    }
}
