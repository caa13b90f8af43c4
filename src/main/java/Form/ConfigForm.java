/*
 * Lets the user step three settings (beat quality, page size and default volume) with the left and
 * right keys while the matching field has focus. Each step changes MediaCapabilities.settings and
 * rewrites the field text as "< value >". Save hands the settings' current values to update and
 * then calls save. refreshValues fills the fields from MediaCapabilities.pageSize, volumeLevel and
 * quality, not from the settings object. Back shows previousForm, which has to be assigned from
 * elsewhere in the package.
 */
package Form;

import javax.microedition.lcdui.Canvas;

import unnamed.ActionHandler;
import unnamed.AxisLayout;
import unnamed.BorderStyle;
import unnamed.DisplayManager;
import unnamed.MediaCapabilities;
import unnamed.MenuCommand;
import unnamed.MessageDialog;
import unnamed.Screen;
import unnamed.TextField;
import unnamed.TextLabel;
import unnamed.UiEvent;

/**
 * Configuration form for adjusting default quality, page size, and volume
 */
public final class ConfigForm extends Screen implements ActionHandler {
    private MenuCommand backButton;
    private MenuCommand saveButton;
    Screen previousForm;
    private TextField sizeField;
    private TextField pageCountField;
    private TextField volumeField;

    /**
     * The three fields are focusable but not editable, so their text changes only through the key
     * handler or refreshValues; until then they show the texts set here.
     */
    public ConfigForm(vnKara app) { 
      
        this.setHeaderTitle("Cấu hình");
        this.setScrollable(true);
        this.setLayout(new AxisLayout(2));
        TextLabel qualityHeader = new TextLabel("Chất lượng beat nhạc");
        qualityHeader.getSelectedStyle().setBackgroundColor(16777215); 
          qualityHeader.getStyle().setFont(MediaCapabilities.headerFont);
         this.addComponent(qualityHeader); 
        this.sizeField = new TextField("< Thấp(<400kb) >");
        this.sizeField.setFocusable(true);
        this.sizeField.setEditable(false);
        // 0 is black and 16777215 is 0xFFFFFF, white, so each field shows white text on black
        // whether focused or not, and a rounded border marks the focused one.
        this.sizeField.getStyle().setBackgroundColor(0);
        this.sizeField.getStyle().setForegroundColor(16777215); 
          this.sizeField.getSelectedStyle().setBackgroundColor(0);
        this.sizeField.getSelectedStyle().setForegroundColor(16777215);  
        this.sizeField.getSelectedStyle().setBorder(BorderStyle.createRounded(5, 5));
         this.addComponent(this.sizeField); 
        TextLabel pageCountHeader = new TextLabel("Số bản ghi trên một trang");
        pageCountHeader.getStyle().setFont( MediaCapabilities.headerFont); 
          this.addComponent(pageCountHeader); 
        this.pageCountField = new TextField("< 10 >");
        this.pageCountField.setFocusable(true);
        this.pageCountField.setEditable(false);
        this.pageCountField.getStyle().setBackgroundColor(0);
        this.pageCountField.getStyle().setForegroundColor(16777215); 
          this.pageCountField.getSelectedStyle().setBackgroundColor(0);
        this.pageCountField.getSelectedStyle().setForegroundColor(16777215);  
        this.pageCountField.getSelectedStyle().setBorder(BorderStyle.createRounded(5, 5));
         this.addComponent(this.pageCountField); 
        TextLabel volumeHeader = new TextLabel("Âm lượng mặc định");
        volumeHeader.getStyle().setFont( MediaCapabilities.headerFont); 
          this.addComponent(volumeHeader); 
        this.volumeField = new TextField("< 5/10 >");
        this.volumeField.setFocusable(true);
        this.volumeField.setEditable(false);
        this.volumeField.getStyle().setBackgroundColor(0);
        this.volumeField.getStyle().setForegroundColor(16777215); 
          this.volumeField.getSelectedStyle().setBackgroundColor(0);
        this.volumeField.getSelectedStyle().setForegroundColor(16777215);  
        this.volumeField.getSelectedStyle().setBorder(BorderStyle.createRounded(5, 5));
         this.addComponent(this.volumeField);  
        this.backButton = new MenuCommand("Quay lại");
        this.saveButton = new MenuCommand("Lưu");
         this.addCommand(this.saveButton);
        this.addCommand(this.backButton);
        this.addActionListener(this);
    }

    /**
     * Each branch returns after handling, so left and right are consumed while one of the three
     * fields has focus. With any other focus, or any other key, the event goes to the base screen.
     */
    public final void onKeyPressed(int keyCode) { int action = DisplayManager.getInstance().mapKey(keyCode);
        // game actions 2 and 5 (left/right) step the focused setting down/up
        if (action == Canvas.LEFT) {
            if (this.getFocused().equals(pageCountField)) {
                MediaCapabilities.settings.decreasePageSize();
                // The text is rebuilt from the settings value after the change, so page size 10
                // gives "< 10 >".
                this.pageCountField.setText("< " + MediaCapabilities.settings.getPageSize() + " >");
                return;
            }
            if (this.getFocused().equals(volumeField)) {
                MediaCapabilities.settings.decreaseVolume();
                // Volume is shown out of 10, as in "< 5/10 >".
                this.volumeField.setText("< " + MediaCapabilities.settings.getVolume() + "/10 >");
                return;
            }
            if (this.getFocused().equals(sizeField)) {
                MediaCapabilities.settings.selectPreviousQuality();
                this.sizeField.setText(sizeLabelFor(MediaCapabilities.settings.getQuality()));
                return;
            }
        } else if (action == Canvas.RIGHT) {
            if (this.getFocused().equals(pageCountField)) {
                MediaCapabilities.settings.increasePageSize();
                this.pageCountField.setText("< " + MediaCapabilities.settings.getPageSize() + " >");
                return;
            }
            if (this.getFocused().equals(volumeField)) {
                MediaCapabilities.settings.increaseVolume();
                this.volumeField.setText("< " + MediaCapabilities.settings.getVolume() + "/10 >");
                return;
            }
            if (this.getFocused().equals(sizeField)) {
                MediaCapabilities.settings.selectNextQuality();
                this.sizeField.setText(sizeLabelFor(MediaCapabilities.settings.getQuality()));
                return;
            }
        }
        super.onKeyPressed(keyCode);
    }

    /**
     * Reads the MediaCapabilities fields, not the settings object, so the fields show whatever
     * those fields hold when this is called.
     */
    public final void refreshValues() {
        this.pageCountField.setText("< " + MediaCapabilities.pageSize + " >");
        this.volumeField.setText("< " + MediaCapabilities.volumeLevel + "/10 >");
        this.sizeField.setText(sizeLabelFor(MediaCapabilities.quality));
    }

    /**
     * Maps a quality code to its label. 1 gives high (>3MB) and 2 gives medium (>1MB); 3 or any
     * other code, such as 0, gives low (<400KB).
     */
    private static String sizeLabelFor(int sizeCode) {
        java.lang.String displayValue = "< Thấp(<400KB) >";
        if (sizeCode == 1) {
            displayValue = "< Cao(>3MB) >";
        }
        if (sizeCode == 2) {
            displayValue = "< Trung bình(>1MB) >";
        }
        if (sizeCode == 3) {
            displayValue = "< Thấp(<400KB) >";
        }
        return displayValue;
    }

    public final void onAction(UiEvent event) {
        java.lang.Object source = event.getSource();
        if (source.equals(backButton)) {
            previousForm.show();
            return;
        } else if (source.equals(saveButton)) {
            // The settings object's own current values are passed back through update before save
            // persists them, and the result of the confirmation dialog is not read.
            MediaCapabilities.settings.update(MediaCapabilities.settings.getVolume(), MediaCapabilities.settings.getPageSize(), MediaCapabilities.settings.getQuality());
            MediaCapabilities.settings.save();
            new MessageDialog("Thông báo", "Cấu hình đã được lưu", "Đồng ý",getHeight());
            return;
        }
    }

}
