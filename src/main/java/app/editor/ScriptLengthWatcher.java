package app.editor;

import android.text.Editable;
import android.text.TextWatcher;

import app.core.AppConfig;
import app.core.LicenseManager;

/**
 * 文本内容长度监听器
 * 脚本长度检查，免费版本不能超过800个字符
 */
public final class ScriptLengthWatcher implements TextWatcher {

    public final EditFragment editFragment;

    public ScriptLengthWatcher(EditFragment editFragment) {
        this.editFragment = editFragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s == null) {
            throw null;
        } else if (s.length() > 800 && !LicenseManager.INSTANCE.isProUnlocked()) {
            LicenseManager.INSTANCE.showProDialog(editFragment.getActivity());
            AppConfig.INSTANCE.toast("脚本长度已达到免费版上限");
            // Trims everything past index 800; for a 950-character paste, 150 characters are
            // removed. Because this edits s, the watcher runs again, but at length 800 nothing
            // further happens.
            s.delete(800, s.length());
        }

    }

    /**
     * @param s 变化后的内容，和 afterTextChanged 中一样
     * @param start 变化开始的位置
     * @param before 变化前长度
     * @param count 变化后长度
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any change, including the trim above, marks the script as modified.
        EditFragment.setModified(editFragment, true);
    }

    /**
     * @param s 变化前的内容，注意是变化前的全部内容，不是变化的区域
     * @param start 变化开始的位置
     * @param count 变化前长度
     * @param after 变化后长度
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
