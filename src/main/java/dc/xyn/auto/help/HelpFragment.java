/*
 * Shows the help document, rendered from an HTML string resource, optionally under a logo and
 * app-name header. The header choice is fixed at construction, with the no-argument constructor
 * turning it on. The flag only makes those views visible and never hides them.
 */
package dc.xyn.auto.help;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dc.xyn.auto.R;

import java.util.HashMap;
import java.util.Objects;

public final class HelpFragment extends Fragment {
    /**
     * Final, so the header choice cannot change after construction.
     */
    public final boolean showHeader;
    public HashMap cache;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater != null) {
            View root = inflater.inflate(R.layout.activity_help, container, false);
            if (this.showHeader) {
                View header = root.findViewById(R.id.logo);
                Objects.requireNonNull(header, "root.findViewById<View>(R.id.logo)");
                // The header views are visible only when showHeader is true.
                header.setVisibility(View.VISIBLE);
                header = root.findViewById(R.id.app_name);
                Objects.requireNonNull(header, "root.findViewById<View>(R.id.app_name)");
                header.setVisibility(View.VISIBLE);
            }

            View helpDoc = root.findViewById(R.id.help_doc);
            Objects.requireNonNull(helpDoc, "root.findViewById<TextView>(R.id.help_doc)");
            ((TextView) helpDoc).setText(Html.fromHtml(this.requireContext().getString(R.string.help_doc)));
            return root;
        } else {
            throw null;
        }
    }

    /**
     * Clears the cache map only if one exists.
     */
    public void clearCache() {
        HashMap map = this.cache;
        if (map != null) {
            map.clear();
        }

    }

    /**
     * 有头
     */
    public HelpFragment() {
        this(true);
    }
    /**
     * Passing false leaves the logo and app name with whatever visibility the layout gives them.
     */
    public HelpFragment(boolean showHeader) {
        super();
        this.showHeader = showHeader;
    }
}
