package examples.jrsf;

import com.solvono.server.spring.ControllerBeanFactoryPostProcessor;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;

import java.util.Map;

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
     * Services in solvono.service.package without a controller get one at /api/<Res>. The example's
     * packages are its own settings, added after the others (so -D... can still set them).
     */
    @Bean
    public static ControllerBeanFactoryPostProcessor controllerBeanFactoryPostProcessor(ConfigurableEnvironment environment) {
        environment.getPropertySources().addLast(new MapPropertySource("example", Map.of("solvono.service.package", "examples.jrsf.service",
                "solvono.viewmodel.package", "examples.jrsf", "solvono.controller.package", "examples.jrsf.controller")));
        return new ControllerBeanFactoryPostProcessor();
    }
}
