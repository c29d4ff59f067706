package kd.fi.fgptas.example;

import java.nio.file.Path;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.host.DataFile;
import kd.bos.host.Host;
import kd.bos.host.HostView;

/**
 * Plays the platform: loads a data file, sets the current user, opens a form (by default the app's home)
 * and prints what the view shows.
 * Arguments: [formId] [data file]; the defaults are fgptas_gptapphome and example/data.json.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        String formId = args.length > 0 ? args[0] : "fgptas_gptapphome";
        DataFile.load(Path.of(args.length > 1 ? args[1] : "example/data.json"));
        HostView view = Host.open(formId);
        print(view, "");
    }

    private static void print(HostView view, String indent) {
        System.out.println(indent + view);
        if (view.isCancelled()) {
            System.out.println(indent + "  not opened: " + view.getCancelMessage());
            return;
        }
        for (String message : view.getMessages()) {
            System.out.println(indent + "  " + message);
        }
        for (Map.Entry<String, Control> control : view.getControls().entrySet()) {
            for (Map.Entry<String, Object> sent : control.getValue().getSent().entrySet()) {
                System.out.println(indent + "  " + control.getKey() + "." + sent.getKey() + " = " + sent.getValue());
            }
        }
        view.getVisibility().forEach((key, visible) -> System.out.println(indent + "  " + key + " visible = " + visible));
        System.out.println(indent + "  data: " + view.getModel().getDataEntity());
        for (HostView child : view.getShownForms()) {
            print(child, indent + "  ");
        }
    }
}
