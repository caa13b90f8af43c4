/*
 * Runs the start-up check. startCheck starts a worker thread that loads saved settings and asks
 * the service for the latest version. It then shows the main form, first offering an update when a
 * newer version exists. The screen is a three-row grid of splash image, loading indicator and
 * status text. Stop interrupts the worker and shows the main form at once, and run checks for that
 * interrupt so it does not act after the main form is up. Failures offer a retry that starts a new
 * worker, and Exit calls app.exitMIDlet.
 */
package Form;

import java.io.IOException;

import unnamed.ActionHandler;
import unnamed.LoadingView;
import unnamed.GridLayoutManager;
import unnamed.JsonNode;
import unnamed.MediaCapabilities;
import unnamed.MenuCommand;
import unnamed.MessageDialog;
import unnamed.Image;
import unnamed.Screen;
import unnamed.TextLabel;
import unnamed.UiEvent;
import unnamed.VersionInfo;

public final class StartUpForm extends Screen
    implements ActionHandler, Runnable {

    public StartUpForm(vnKara app) {
        this.app  = app;
        Image[] frames = null;
        try {
            Image img0 = Image.load("/WAIT0.PNG");
            Image img1 = Image.load("/WAIT1.PNG");
            Image img2 = Image.load("/WAIT2.PNG");
            frames = (
                new Image[] {
                    img0,
                    img1,
                    img2,
                    img0.rotate(90),
                    img1.rotate(90),
                    img2.rotate(90),
                    img0.rotate(180),
                    img1.rotate(180),
                    img2.rotate(180),
                    img0.rotate(270),
                    img1.rotate(270),
                    img2.rotate(270)
                }
            );
        } catch (java.lang.Exception e) {
            java.lang.System.out.println("Error:"+e);
            MediaCapabilities.errorLog += "StartUpForm:()"+ e.toString()+"\n";
        }
        this.setHeaderTitle(null);

        this.setScrollable(false);
        this.setLayout(new GridLayoutManager(3, 1));
        this.getStyle().setBackgroundImage(null);
        this.getStyle().setBackgroundColor(0);
        // If STARTUP.PNG fails to load, the splash label is not added, so the grid holds only the
        // indicator and the status text.
        try {
            this.splashPanel = new TextLabel();
            Image image = Image.load("/STARTUP.PNG");
            this.splashPanel.setIcon(image);
            this.splashPanel.setAlignment(4);
            this.addComponent(this.splashPanel);
        } catch (IOException e) {
            MediaCapabilities.errorLog += "StartUpForm:():"+e.toString()+"\n";
            e.printStackTrace();
        }

        this.loadingIndicator = new LoadingView(this);
        this.loadingIndicator.setAlignment(4);
        this.addComponent(this.loadingIndicator);
        this.statusLabel = new TextLabel();
        this.statusLabel.setText("Đang thiết lập...");
        this.statusLabel.setAlignment(4);
        this.addComponent(this.statusLabel);
        this.exitButton = new MenuCommand("Thoát");
        this.stopButton = new MenuCommand("Dừng");
        this.addCommand(this.stopButton);
        this.addCommand(this.exitButton);
        this.addActionListener(this);
    }
    private vnKara app;
    private LoadingView loadingIndicator;
    private TextLabel splashPanel;
    private TextLabel statusLabel;
    private MenuCommand exitButton;
    private MenuCommand stopButton;
    private MessageDialog updateAlert;
    private VersionInfo versionChecker;
    private java.lang.Thread worker;

    /**
     * Creates the version checker on first use, which happens inside run.
     */
    private VersionInfo getVersionChecker() {
        if (versionChecker == null) {
            versionChecker = new VersionInfo();
        }
        return versionChecker;
    }

    public final void run() {
        try {
            // Saved settings are loaded first, on every run including retries.
            MediaCapabilities.settings.load();
            loadingIndicator.start();
            // The one-second pause can be interrupted, so pressing Stop during it ends in the
            // catch below as an InterruptedException.
            java.lang.Thread.sleep(1000L);
            MediaCapabilities.client.requestLatestVersion("SERVICE_KEY",getVersionChecker().getCurrentVersion());
            java.lang.String msg = MediaCapabilities.client.getResponse();
            JsonNode updateDoc;
               loadingIndicator.stop();
            // Stop was pressed while the request was under way: the main form is already shown.
            if (java.lang.Thread.currentThread().isInterrupted()) return;
            updateDoc = new JsonNode(msg);
            // The key is read exactly as written, as the service's field name.
            java.lang.String latestVersion = updateDoc.getField("LASTEST_VERSION");
            // When the reported version is not newer than the current one, the main form is shown
            // with no dialog.
            if (!getVersionChecker().isNewerVersion(
                        latestVersion)){
                app.getMainForm().show();
                return;
            }else{
                updateAlert = new MessageDialog("Thông báo",
                    "Hiện tại đã có version " + latestVersion +
                    ". Bạn có muốn cập nhật không?", "Đồng ý",
                    "Không", getHeight());
                // Result 0 is "Đồng ý": the update URL is handed to the platform, a failure to open
                // it is shown, and the main form is shown either way.
                if (updateAlert.getChoice() == 
                        0) {
                    java.lang.String url = updateDoc.getField("URL");
                    try {
                        app.platformRequest(url);
                    } catch (javax.microedition.io.ConnectionNotFoundException e) {
                        e.printStackTrace();
                        new MessageDialog("Thông báo", "Không mở được địa chỉ cập nhật", "Đồng ý", getHeight());
                    }
                    app.getMainForm().show();
                    return;
                }
                // Any result other than 0, that is "Không", also just shows the main form.
                app.getMainForm().show();
                return;
            }

        } catch (java.lang.Exception e) {
            loadingIndicator.stop();
            // An interrupted pause or request is the Stop command, not an error.
            if (e instanceof java.lang.InterruptedException || java.lang.Thread.currentThread().isInterrupted()) return;
            MediaCapabilities.errorLog += "StartUpForm:run():"+ e.toString()+"\n";
            e.printStackTrace();
            // Result 0 ("Thử lại") starts a fresh worker through startCheck and this thread then
            // ends; any other result shows the main form.
            updateAlert = new MessageDialog("Thông báo", MediaCapabilities.errorMessage,
                "Thử lại", "Không", getHeight());
            if(updateAlert.getChoice()==0){
                
                this.startCheck();
                return;
            }else{
                app.getMainForm().show();
                return;
            }
           
        }
    }

    /**
     * Each call creates a new thread and stores it in worker, so Stop interrupts only the latest
     * one.
     */
    public final void startCheck() {
        worker = new java.lang.Thread(this);
        worker.start();
    }
    public final void onAction(UiEvent event) {
        java.lang.Object source = event.getSource();
        if (source.equals(exitButton)) {
            app.exitMIDlet();
            return;
        }

        if (source.equals(stopButton)) {
            // Stop relies on startCheck having created worker. The main form is shown whether or
            // not the worker was still running.
            if(worker.isAlive()){
                worker.interrupt();
            }
            app.getMainForm().show();
            return;
        }

    }
}
