/*
 * Captures an accessibility node as a JSON object. The node constructor copies its id, text,
 * description, class, package, screen bounds and centre point, and also keeps the node itself
 * under "obj"; a second constructor rebuilds one from JSON text. Comparing against a live node
 * checks only id, text, description and class name. toString pretty-prints without the node entry,
 * while getSource keeps it.
 */
package dc.xyn.auto.bean;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class ViewObj extends JSONObject implements Serializable {

    /**
     * The path is stored as given; a null node throws NullPointerException before anything is
     * stored.
     */
    public ViewObj(AccessibilityNodeInfo node, String path) {
        if (node == null) {
            throw null;
        }

        try {
            // putOpt adds nothing for a null value, so a node without an id, text, description or
            // path simply lacks that key, and opt later reads it back as null.
            putOpt("id", node.getViewIdResourceName());
            // Stored as String, because equals reads text, description and className back as
            // String.
            putOpt("text", node.getText() != null ? node.getText().toString() : null);
            putOpt("description", node.getContentDescription() != null ? node.getContentDescription().toString() : null);
            putOpt("path", path);

            put("className", node.getClassName() != null ? node.getClassName().toString() : null);
            put("packageName", node.getPackageName());

            Rect rect = new Rect();
            node.getBoundsInScreen(rect);
            // Bounds are kept as readable text: a rect with left 10, right 110, top 20 and bottom
            // 220 gives "x:10~110, y:20~220".
            put("size", "x:" + rect.left + '~' + rect.right + ", y:" + rect.top + '~' + rect.bottom);

            // The centre point, 60 and 120 for that rect, is stored as separate numbers.
            put("x", rect.centerX());
            put("y", rect.centerY());

            // The live node itself is stored, so this entry is not plain JSON data; toString
            // removes it while printing.
            put("obj", node);
        } catch (JSONException e) {
            throw ViewObj.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Parses JSON text; malformed input raises JSONException from the parent constructor.
     */
    public ViewObj(String str) throws JSONException {
        super(str);
        if (str == null) {
            throw null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            // Only a live node goes to the field comparison; any other object uses the inherited
            // JSONObject equality.
            return obj instanceof AccessibilityNodeInfo ?
                    equals((AccessibilityNodeInfo) obj) :
                    super.equals(obj);
        } else {
            return false;
        }
    }

    /**
     * Compares id, text, description and class name in that order and returns false at the first
     * mismatch. A null on the node side matches only a missing key here, so a node without text
     * equals only an object whose text key is absent. Bounds, package and path are not compared.
     */
    public final boolean equals(AccessibilityNodeInfo otherNode) {
        if (otherNode == null) {
            throw null;
        }
        String otherNodeViewId = otherNode.getViewIdResourceName();
        String selfViewId = (String) this.opt("id");
        if (!Objects.equals(otherNodeViewId, selfViewId)) {
            return false;
        }

        CharSequence otherText = otherNode.getText();
        String selfText = (String) this.opt("text");
        if (otherText == null) {
            if (selfText != null) {
                return false;
            }
        } else if (!Objects.equals(otherText.toString(), selfText)) {
            return false;
        }

        CharSequence otherContentDesc = otherNode.getContentDescription();
        String selfContentDesc = (String) this.opt("description");
        if (otherContentDesc == null) {
            if (selfContentDesc != null) {
                return false;
            }
        } else if (!Objects.equals(otherContentDesc.toString(), selfContentDesc)) {
            return false;
        }

        CharSequence otherClazz = otherNode.getClassName();
        String selfClazz = (String) this.opt("className");
        return otherClazz == null ?
                selfClazz == null :
                Objects.equals(otherClazz.toString(), selfClazz);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        try {
            // The node entry is taken out so only data fields are printed with two-space
            // indentation, then put back so the object still holds it.
            Object obj = this.remove("obj");
            String str = super.toString(2);
            this.putOpt("obj", obj);
            Objects.requireNonNull(str, "str");
            return str;
        } catch (JSONException e) {
            throw ViewObj.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Compact single-line serialization through the parent; unlike toString it keeps the obj
     * entry.
     */
    public final String getSource() {
        String source = super.toString();
        Objects.requireNonNull(source, "super.toString()");
        return source;
    }

    // Rethrows a checked exception unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
