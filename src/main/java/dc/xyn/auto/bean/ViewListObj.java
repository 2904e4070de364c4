package dc.xyn.auto.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A JSON array of view snapshots, printed as the readable text of each ViewObj.
 */
public final class ViewListObj extends JSONArray implements Serializable {

    public ViewListObj(ArrayList<ViewObj> views) {
        for (ViewObj view : views) {
            // Entries hold the ViewObj itself, so opt(i) in toString returns it.
            put(view);
        }
    }

    /**
     * Each entry is printed with ViewObj.toString, so the live node under "obj" stays out of the
     * text.
     */
    @Override
    public String toString() {
        // An empty list prints as "[" and "]" on two lines.
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < length(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('\n').append(opt(i));
        }
        return sb.append("\n]").toString();
    }
}
