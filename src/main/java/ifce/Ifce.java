/*
 * Starts the JavaFX application. It loads fonts and Ifce.fxml, then shows a transparent,
 * undecorated 1366x760 window. After the window is shown, it registers itself with the IfceUtil
 * singleton, passes that singleton to the FXML controller and asks the controller to build the UI.
 * The four input methods pass straight through to the controller, so they work only once start has
 * set it.
 */
package ifce;

import ifce.ifceutil.IfceUtil;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import resources.fonts.IfceFonts;

public class Ifce extends Application {
    private IfceUtil appInfo;
    private BorderPane root;
    private IfceController mainWindowController;

    @Override
    public void start(Stage stage) throws Exception{

        final IfceFonts ifceFonts = new IfceFonts();
        ifceFonts.LoadFonts();

        final FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("Ifce.fxml"));
        root = loader.load();
        Scene scene = new Scene(root);
        // A transparent fill, along with the transparent stage style, lets regions the FXML leaves
        // unpainted show the desktop behind.
        scene.setFill(Color.TRANSPARENT);
        stage.setScene(scene);
        stage.initStyle(StageStyle.UNDECORATED);
        // The later initStyle call replaces the earlier one, so TRANSPARENT is the style in
        // effect, and it also has no window decorations.
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.setWidth(1366);
        stage.setHeight(760);

        stage.show();
        // The controller comes from the same loader that built root, so it is the one bound to
        // this scene.
        mainWindowController = loader.getController();
        appInfo = IfceUtil.getInstance();
        appInfo.setApp(this);
        // setAppInfo runs before InitializeUI, so the controller has the singleton when it builds
        // its UI.
        mainWindowController.setAppInfo(appInfo);
        mainWindowController.InitializeUI();
    }

    public static void main(String[] args) {
        launch(args);
        // launch blocks until the JavaFX platform exits; System.exit then ends any threads still
        // running.
        System.exit(0);
    }

    public void DisableUserInput()
    {
        mainWindowController.DisableUserInput();
    }
    public void EnableUserInput()
    {
        mainWindowController.EnableUserInput();
    }
    public void DisableUserInputXVC()
    {
        mainWindowController.DisableUserInputXVC();
    }
    public void EnableUserInputXVC()
    {
        mainWindowController.EnableUserInputXVC();
    }
}
