/*
 * Starts the Spring Boot app with AWT headless mode off, then sets up local folders and the tray
 * icons and starts the API. The builder and the launch arguments are kept in static fields so that
 * restart can close the running context and boot a new one with the same arguments.
 */
package br.com.tallezo.connect;

import br.com.tallezo.connect.api.TallezoConnectApi;
import br.com.tallezo.connect.config.Config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;

@SpringBootApplication
public class Application implements CommandLineRunner {

    @Autowired
    private TallezoConnectApi api;

    /**
     * Static so that restart, called from the tray manager, can reach the live context and replace
     * it.
     */
    private static SpringApplicationBuilder applicationBuilder;

    private static String[] args;

    public static void main(String[] args) {

        Application.args = args;
        applicationBuilder = new SpringApplicationBuilder(Application.class);
        // Spring Boot sets java.awt.headless to true by default, and AWT windows and tray icons
        // cannot be shown in that mode.
        applicationBuilder.headless(false);
        applicationBuilder.run(args);

    }

    @Override
    public void run(String... args) {

        // Runs before the API starts.
        Config.createFolders();

        SystemTrayIconManager trayIconManager = new SystemTrayIconManager(api, this::restart);
        trayIconManager.addIcons();

        api.start();

    }

    /**
     * Closing the context and running a new builder makes Spring call run again, so folders, tray
     * icons and the API are set up once more.
     */
    public String restart() {
        applicationBuilder.context().close();
        applicationBuilder = new SpringApplicationBuilder(Application.class);
        applicationBuilder.headless(false);
        applicationBuilder.run(args);
        return "restart";
    }

}
