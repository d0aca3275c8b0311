/*
 * Builds JavaFX device-list controls from the contents of DeviceDB. GetDeviceListView fills a
 * TreeView with each device and its features as children. GetDeviceList fills a ListView with the
 * devices, and detailedView draws its cells in one of two layouts chosen by the public listView
 * field. Clicking a cell's select image calls ShowDeviceDetails, which puts that device's own info
 * pane into detailsPane. Callers must provide detailsPane and borderPane through
 * SetFeatureViewPane and borderPane before any cell is selected; productslistView is public so
 * callers can read and replace its items.
 */
package ifce.devicelistView.devicelisttreeview;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInterface;

import ifce.devicelistView.DeviceList;
import ifce.devicelistView.DeviceListNode;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.util.Callback;

public class DeviceListTreeView implements DeviceList, Initializable {
/**
 * Created on the first GetDeviceListView call and reused after that.
 */
private TreeView<DeviceListNode> treeViewDevices;
public ListView<DeviceInterface> productslistView;       
/**
 * Never assigned here; the details pane used by ShowDeviceDetails is detailsPane.
 */
private AnchorPane FeatureViewPane;
private AnchorPane detailsPane;
private BorderPane borderPane;
/**
 * A value of 0 gives the image layout with a stacked column; any other value gives the single-row
 * layout. The value is read each time a cell updates.
 */
public int listView = 0;
DropShadow dropShadow;

public void SetFeatureViewPane(Parent Pane){
    // The cast throws ClassCastException if the Parent is not an AnchorPane; borderPane below does
    // the same for BorderPane.
    detailsPane = (AnchorPane)Pane;    
    } 

public void borderPane(Parent Pane){
    borderPane = (BorderPane)Pane;    
}


    public DeviceListTreeView() {

    }
    
    @Override
    public Parent GetDeviceListView() {
        // Records whether this is the first call, so that the selection listener is attached only
        // once even though the method can be called repeatedly.
        boolean newTree = treeViewDevices == null;
        if (treeViewDevices == null) {
            treeViewDevices = new TreeView<>();
            treeViewDevices.getStylesheets().add(this.getClass().getResource("DeviceListTreeview.css").toExternalForm());
            treeViewDevices.getStyleClass().add("tree-devicelistview");
        }        
        // DUMMY ROOT NODE (Possibly not required) since already its set to hide root
        TreeItem<DeviceListNode> root = new TreeItem<>(new DummyNode());
        
        treeViewDevices.setShowRoot(false);
        treeViewDevices.setRoot(root);
 
        try 
        {
            ObservableList<DeviceInterface> deviceList =DeviceDB.getInstance().getDeviceList();

            // Each device becomes a child of the root, and each of its features becomes a child of
            // that device.
            for(DeviceInterface device: deviceList) {
                TreeItem<DeviceListNode> deviceItem = new TreeItem<>(device);          
                root.getChildren().add(deviceItem);
                
                List<DeviceFeatureInterface> deviceFeatureList = device.GetDeviceFeatures();
                for (DeviceFeatureInterface feature : deviceFeatureList) {
                    TreeItem<DeviceListNode> featureNode = new TreeItem<>(feature);
                    deviceItem.getChildren().add(featureNode);
                } 
            }
        } catch (Exception e) {
            // If reading the list throws, the tree keeps the items added so far, and the trace
            // goes to standard output.
            e.printStackTrace(System.out);
        }        
        treeViewDevices.setCellFactory(treeView -> new TreeCell<DeviceListNode>(){

            @Override
            public void updateItem(DeviceListNode node, boolean empty){
                super.updateItem(node, empty);

                //Hides the disclosure arrow on every cell
                setDisclosureNode(null);
                // A reused cell may still be bound to an earlier device's name, and setText on a
                // bound property throws, so the binding is removed first.
                if (empty){
                    textProperty().unbind();
                    setText("");
                    setGraphic(null);
                    return;
                } 

                ImageView iv;
                if(node.IsDevice())
                {
                    // Binding to the name property makes a rename show in the tree without
                    // rebuilding it. A feature cell unbinds at 342 because it shows fixed text.
                    textProperty().bind(node.GetDeviceInfo().getDeviceNameP());
                    iv = node.GetIv();                    
                }
                else if(node.IsFeature())
                {                    
                    textProperty().unbind();
                    setText(node.GetFeatureName());
                    iv= node.GetIv();
                }
                else
                {
                    throw (new IllegalArgumentException("UpdateDeviceList(): Invalid DeviceListNode object received"));
                }                    
                // The graphic is set only when the node supplies an image.
                if (iv != null) {
                   setGraphic(iv);
                }    
            }
        });
        

        treeViewDevices.setOnMouseClicked(new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent mouseEvent) {
            // A single click toggles the expansion of the selected item if it has children.
            // setOnMouseClicked replaces the earlier handler, so repeated calls do not stack
            // handlers.
            if(mouseEvent.getClickCount() == 1){

            TreeItem<DeviceListNode> node = (TreeItem<DeviceListNode>) treeViewDevices.getSelectionModel().getSelectedItem();
            if(node !=null){
                if(node.isLeaf() != true)
                {
                    if(node.isExpanded())
                        node.setExpanded(false);
                    else
                        node.setExpanded(true);
                }
            }
          }
        }
        });
        
        //For now assuming single selection of tree node
        if (newTree) {
        treeViewDevices.getSelectionModel().selectedItemProperty().addListener(
                (observable, oldValue, newValue) ->
                {

                    // Only a cleared selection is handled here; it empties the details pane.
                    if (newValue == null) {
                        this.ShowDeviceDetails(null);
                    }
                });
        }

        
        return treeViewDevices;
    }
    
    
    public Parent GetDeviceList(){
        // The list is created once; later calls clear and refill the same items list. After a
        // search, that list is the filtered one set by the controller.
        if (productslistView == null){           
            productslistView = new ListView<>();
        }
        
        try 
        {
            productslistView.getItems().clear();
            ObservableList<DeviceInterface> deviceList =DeviceDB.getInstance().getDeviceList();

            for(DeviceInterface device: deviceList) {       
                productslistView.getItems().add(device);
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        // Both branches install the same cell factory, which then chooses the layout per cell from
        // listView.
        if(listView == 0){
        detailedView();
        }else{
        detailedView();
        }
        return productslistView;
    }
  
  public void detailedView(){
    // The shadow is rebuilt on each call, and it is shared by every cell's select image for hover.
    dropShadow = new DropShadow();
    dropShadow.setOffsetY(1.0f);
    dropShadow.setOffsetX(1.0f);
    dropShadow.setColor(Color.web("#9055a2"));

   productslistView.setCellFactory(new Callback<ListView<DeviceInterface>, javafx.scene.control.ListCell<DeviceInterface>>() {

        private javafx.scene.control.TextField[] textField;
        private Label[] labeledit;
        
        
        @Override
        public ListCell<DeviceInterface> call(ListView<DeviceInterface> productList) {
            ListCell<DeviceInterface> configSetupCell = new ListCell<DeviceInterface>() {
            
                @Override
                protected void updateItem(DeviceInterface item, boolean empty) {
                    super.updateItem(item, empty);
                    // Empty or null rows clear both text and graphic so that recycled cells show
                    // nothing.
                    if (!empty && item != null) {   
                        HBox hBox = new HBox();
                        hBox.setPadding(new Insets(10.0));
                        VBox vBox = new VBox();
                        vBox.setPadding(new Insets(30.0));
                        vBox.setSpacing(7.0);
                        HBox righthBox = new HBox();
                        // The array is re-sized to the current item count each time a cell
                        // updates.
                        textField =  new javafx.scene.control.TextField[productslistView.getItems().size()];
                        ImageView imageview = new ImageView();
                        // Only the image layout shows a picture, chosen by an exact match on the
                        // device name; a name with no match leaves the image view empty.
                        if(listView == 0){
                            imageview.setFitHeight(108);
                            imageview.setFitWidth(160);
                            if(item.GetDeviceInfo().getDeviceNameP().getValue().equals("Saturn Spartan 6 FPGA Module")){
                                 imageview.setImage(new Image(this.getClass().getResource("/ifce/graphics/Saturn_2.png").toExternalForm()));
                            }else if(item.GetDeviceInfo().getDeviceNameP().getValue().equals("Neso Artix 7 FPGA Module")){
                                imageview.setImage(new Image(this.getClass().getResource("/ifce/graphics/Neso_2.png").toExternalForm()));
                            }else if(item.GetDeviceInfo().getDeviceNameP().getValue().equals("Styx Zynq FPGA Module")){
                                imageview.setImage(new Image(this.getClass().getResource("/ifce/graphics/Styx_2.png").toExternalForm()));
                            }else if(item.GetDeviceInfo().getDeviceNameP().getValue().equals("Skoll Kintex 7 FPGA Module")){
                                imageview.setImage(new Image(this.getClass().getResource("/ifce/graphics/Skoll_2.png").toExternalForm()));                                
                            }else if(item.GetDeviceInfo().getDeviceNameP().getValue().equals("Mimas Artix 7 FPGA Module")){
                                imageview.setImage(new Image(this.getClass().getResource("/ifce/graphics/MimasA7_2.png").toExternalForm()));                                
                            }else if(item.GetDeviceInfo().getDeviceNameP().getValue().equals("Mimas A7 Mini FPGA Module")){
                                imageview.setImage(new Image(this.getClass().getResource("/ifce/graphics/MimasA7Mini.png").toExternalForm()));                                
                            }else if(item.GetDeviceInfo().getDeviceNameP().getValue().equals("Narvi Spartan 7 FPGA Module")){
                                imageview.setImage(new Image(this.getClass().getResource("/ifce/graphics/Narvi_2.png").toExternalForm()));                                
                            }else if(item.GetDeviceInfo().getDeviceNameP().getValue().equals("Proteus Kintex 7 FPGA Module")){
                                imageview.setImage(new Image(this.getClass().getResource("/ifce/graphics/Proteus_2.png").toExternalForm()));                                
                            }else if(item.GetDeviceInfo().getDeviceNameP().getValue().equals("Callisto Kintex 7 FPGA Module")){
                                imageview.setImage(new Image(this.getClass().getResource("/ifce/graphics/CallistoK7_2.png").toExternalForm()));                                
                            }
                        }
                        Label ioNamelabel = null;
                        ioNamelabel = new Label(item.GetDeviceInfo().getDeviceName());
                        ioNamelabel.setMaxWidth(350);
                        ioNamelabel.setMinWidth(350);
                        ioNamelabel.getStyleClass().add("Neso-Artix-7-FPGA-Module");
                        Line dividerLine = null;
                        // In mode 0 the divider runs horizontally from -100 to 250, which is 350
                        // units wide. In the other mode it runs from -100 to -50, which is 50
                        // units, and is rotated 90 degrees to stand as a vertical separator.
                        if(listView == 0){
                            dividerLine = new Line(-100, 0, 250, 0);
                            dividerLine.setStroke(Color.GAINSBORO);
                        }else{
                            ioNamelabel.setPadding(new Insets(0.0,0.0,0.0,30.0));
                            dividerLine = new Line(-100, 0, -50, 0);
                            dividerLine.setStroke(Color.GAINSBORO);
                            dividerLine.setRotate(90);
                        }
                        Label detailsLabel = null;
                        // For example, the label reads "Serial Number: X | Memory: Y".
                        detailsLabel = new Label("Serial Number: "+ item.GetDeviceInfo().getSerialNumber() + " | "+"Memory: " +item.GetDeviceInfo().getMemory());
                        detailsLabel.setMinWidth(337);
                        detailsLabel.setMaxWidth(337);
                        detailsLabel.setMinHeight(19);
                        detailsLabel.setMaxHeight(19);
                        detailsLabel.getStyleClass().add("FPGA-Device-XCSS18283-Memory-2GB-DDR3-Header");
                        // A node can have only one parent, so the name, divider and details label
                        // go into vBox only in mode 0; the other mode adds them straight to hBox
                        // at 524.
                        if(listView == 0){                        
                            vBox.getChildren().addAll(ioNamelabel,dividerLine,detailsLabel);
                        }
                        ImageView selectimageview = new ImageView();
                        selectimageview.setFitHeight(40);
                        selectimageview.setFitWidth(150);
                        selectimageview.setImage(new Image(this.getClass().getResource("/ifce/graphics/Select Button.png").toExternalForm()));
                        selectimageview.setOnMouseClicked(event ->{
                        // The index is read when the click happens, so a recycled cell opens the
                        // row it shows at that moment.
                        int index = getIndex();
                        DeviceInterface newValue = productslistView.getItems().get(index);
                        ShowDeviceDetails(newValue);
                        });
                        selectimageview.setOnMouseEntered(event ->{
                        selectimageview.setEffect(dropShadow);
                        });
                        selectimageview.setOnMouseExited(event ->{
                        selectimageview.setEffect(null);
                        });
                        righthBox.getChildren().addAll(selectimageview);
                        righthBox.setAlignment(Pos.CENTER_RIGHT);
                        HBox.setHgrow(righthBox, Priority.ALWAYS);
                        
                        // The "No Device Found" placeholder row hides the picture, select image,
                        // divider and details, leaving only the name label.
                        if(item.GetDeviceInfo().getDeviceName().equals("No Device Found")){
                        imageview.setFitWidth(220);
                        imageview.setVisible(false);
                        selectimageview.setVisible(false);
                        dividerLine.setVisible(false);
                        detailsLabel.setVisible(false);
                        }
                        
                        // Mode 0 orders the row as picture, column and select image; the other
                        // mode orders it as name, divider, details and select image. righthBox
                        // grows with Priority.ALWAYS, which pushes the select image to the right
                        // edge.
                        if(listView == 0){
                        hBox.getChildren().addAll(imageview,vBox,righthBox);
                        hBox.setPadding(new Insets(0.0,40.0, 0.0, 10.0));
                        }else{
                        hBox.getChildren().addAll(ioNamelabel,dividerLine,detailsLabel,righthBox);
                        hBox.setPadding(new Insets(10.0,30.0, 10.0, 10.0));
                        }
                        hBox.setAlignment(Pos.CENTER_LEFT);
                        setStyle("-fx-border-color: #e9ebed;");
                        setGraphic(hBox);       
                    }else{
                        setText(null);
                        setGraphic(null);
                    } 
                }
            };
            return configSetupCell;
        }    
 });
  }
    
    /**
     * The pane is always cleared first. A null node or the "No Device Found" placeholder leaves it
     * empty; otherwise the device's own info view is added, anchored on all four sides, and
     * DeviceDB receives borderPane.
     */
    private void ShowDeviceDetails(DeviceInterface node){
        detailsPane.getChildren().clear();
        if ((node == null || "No Device Found".equals(node.GetDeviceInfo().getDeviceName()))){
        detailsPane.getChildren().clear();
         return;   
        }            
        
        if(node != null){   
            try {
                Parent view = node.GetDeviceInfoViewPane();

                detailsPane.getChildren().add(view);
                DeviceDB.getInstance().setBorderPane(borderPane);
                AnchorPane.setTopAnchor(view, 0.0);
                AnchorPane.setBottomAnchor(view, 0.0);
                AnchorPane.setLeftAnchor(view, 0.0);
                AnchorPane.setRightAnchor(view, 0.0);
                
                
            } catch (Exception e) {
                // If the device's view fails to load, the trace is printed and the pane stays
                // empty.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void RefreshDeviceList() {     

    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    // Uses the same shadow settings as detailedView; this runs only when the object is used as an
    // FXML controller.
    dropShadow = new DropShadow();
    dropShadow.setOffsetY(1.0f);
    dropShadow.setOffsetX(1.0f);
    dropShadow.setColor(Color.web("#9055a2"));
    }    
}
