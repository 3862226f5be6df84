package examples.jrsf;

import com.solvono.server.spring.ControllerBeanFactoryPostProcessor;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;

/**
 * Example program on the JRSF framework: one resource (Book) and a login service, scanned with the
 * framework the way the EMS program scans it. Runs on port 8090 (--server.port=... to change it)
 * with the program's settings (MariaDB).
 */
@SpringBootApplication(scanBasePackages = {"com.solvono", "examples.jrsf"})
@EntityScan({"com.solvono", "examples.jrsf"})
public class JrsfExampleApplication {

    public static void main(String[] args) {
        if (System.getProperty("server.port") == null) {
            System.setProperty("server.port", "8090");
        }
        SpringApplication.run(JrsfExampleApplication.class, args);
    }

    /**
     * Services in solvono.service.package without a controller get one at /api/<Res>.
     */
    @Bean
    public static ControllerBeanFactoryPostProcessor controllerBeanFactoryPostProcessor() {
        return new ControllerBeanFactoryPostProcessor();
    }
}
