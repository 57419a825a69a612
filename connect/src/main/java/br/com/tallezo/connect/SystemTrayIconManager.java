/*
 * Puts a tray icon in the desktop system tray whose popup menu lets the user run the
 * TallezoConnectApi operations by hand. The constructor builds the menu and the icon, and addIcons
 * then installs the icon. Each action calls the API synchronously and then shows a confirmation
 * dialog. The restart item removes the icon, shuts down the API's scheduler and then calls the
 * injected restart callback.
 */
package br.com.tallezo.connect;

import br.com.tallezo.connect.api.TallezoConnectApi;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static br.com.tallezo.connect.util.SystemUtil.json;

public class SystemTrayIconManager {

    private static final Logger log = LoggerFactory.getLogger(SystemTrayIconManager.class);


    /**
     * Stays null when the platform has no system tray, and addIcons checks for that before adding
     * the icon.
     */
    private SystemTray systemTray;

    private TrayIcon trayIcon;

    private final TallezoConnectApi api;

    /**
     * Called by the restart action only after the scheduler has shut down; the string it returns
     * is ignored.
     */
    private final Callable<String> restart;

    public SystemTrayIconManager(TallezoConnectApi api, Callable<String> restart) {
        this.api = api;
        this.restart = restart;

        // Returning here leaves systemTray and trayIcon null, so no menu is built and addIcons
        // does nothing.
        if (!SystemTray.isSupported()) {
            return;
        }

        systemTray = SystemTray.getSystemTray();

        PopupMenu popup = new PopupMenu("Tallezo Connect - REP");
        MenuItem itemUpdateEmployeesInfo = new MenuItem("Coletar biometria de colaboradores");
        itemUpdateEmployeesInfo.addActionListener(this::actionBuscaInfoFuncionario);
        MenuItem itemTallezoSync = new MenuItem("Atualizar banco");
        itemTallezoSync.addActionListener(this::actionAtualizaBanco);
        MenuItem itemSendAfd = new MenuItem("Enviar AFDs");
        itemSendAfd.addActionListener(this::actionEnviaAFD);
        MenuItem itemSyncRep = new MenuItem("Atualizar relógios");
        itemSyncRep.addActionListener(this::actionSyncRelogios);
        MenuItem itemPingRep = new MenuItem("Ping REP");
        itemPingRep.addActionListener(this::actionPingRep);
        MenuItem itemRestart = new MenuItem("Reiniciar");
        itemRestart.addActionListener(this::actionRestart);
        MenuItem itemExit = new MenuItem("Fechar");
        itemExit.addActionListener(this::actionExit);

        // Menu entries appear in the order they are added here, not the order in which they were
        // created above.
        popup.add(itemTallezoSync);
        popup.add(itemSendAfd);
        popup.add(itemUpdateEmployeesInfo);
        popup.add(itemSyncRep);
        popup.add(itemPingRep);
        popup.add(itemRestart);
        popup.add(itemExit);

        // The image is read from the classpath root, and try-with-resources closes the stream once
        // the icon is built; on IOException the error is logged and trayIcon stays unset.
        try (InputStream resourceAsStream = SystemTrayIconManager.class.getResourceAsStream("/tallezo.png")) {
            trayIcon = new TrayIcon(getSystemTrayImage(resourceAsStream), "Tallezo Connect", popup);
            trayIcon.setImageAutoSize(true);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Call only after the constructor has run. If the tray refuses the icon, the user sees a
     * dialog and the process exits.
     */
    public void addIcons() {
        if (null != systemTray) {
            try {
                systemTray.add(trayIcon);
            } catch (AWTException e) {
                log.error(e.getMessage(), e);
                showMessageAndExit();
            }
        }
    }


    private Image getSystemTrayImage(InputStream inputStream) throws IOException {
        return ImageIO.read(inputStream);
    }

    /**
     * showMessageDialog blocks until the user closes it, and only then does the process exit with
     * status -1.
     */
    private void showMessageAndExit() {
        JOptionPane.showMessageDialog(null, "Recurso ainda não esta disponível pra o seu sistema");
        System.exit(-1);
    }

    private void actionExit(ActionEvent event) {
        log.info(json("Systray action", "Saindo..."));
        System.exit(0);
    }

    /**
     * Runs on the AWT event thread and blocks the menu until all three sync steps inside
     * tallezoSyncAction finish; the dialog appears whatever the outcome, since the call returns
     * nothing.
     */
    private void actionAtualizaBanco(ActionEvent actionEvent) {
        log.info(json("Systray action", "atualizando Banco"));
        api.tallezoSyncAction();
        JOptionPane.showMessageDialog(null, "Banco local atualizado");
    }

    private void actionPingRep(ActionEvent actionEvent) {
        log.info(json("Systray action", "Pingando reps"));
        api.pingRep();
        JOptionPane.showMessageDialog(null, "Ping realizado");
    }

    private void actionSyncRelogios(ActionEvent actionEvent) {
        log.info(json("Systray action", "Atualizar relógios"));
        api.repsSync();
        JOptionPane.showMessageDialog(null, "Atualização de relógios realizada");
    }

    private void actionBuscaInfoFuncionario(ActionEvent actionEvent) {
        log.info(json("Systray action", "Coletando biometria de colaboradores"));
        api.getEmployees();
        JOptionPane.showMessageDialog(null, "Coleta de biometria de coplaboradores realizada");
    }

    /**
     * getAfds runs before sendAfd, in that order, and the single dialog follows both calls.
     */
    private void actionEnviaAFD(ActionEvent actionEvent) {
        log.info(json("Systray action", "enviar AFD"));
        api.getAfds();
        api.sendAfd();
        JOptionPane.showMessageDialog(null, "Enviado AFDs para o Tallezo");
    }

    /**
     * Steps run in order: remove the icon, wait for running jobs through the scheduler shutdown,
     * then restart. If an earlier step throws, the later steps are skipped and the stack trace is
     * printed.
     */
    private void actionRestart(ActionEvent event) {
        log.info(json("Systray action", "Reiniciando..."));
        try {
            systemTray.remove(trayIcon);
            api.shutDownScheduler();
            restart.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
