package app.network;

import a.v.FileUtils;

/**
 * Writes a text file off the calling thread, so saving from the editor does not block the UI.
 */
public final class TextWriteThread extends Thread {
    public final String path;
    public final String text;

    public TextWriteThread(String path, String text) {
        this.path = path;
        this.text = text;
    }

    @Override
    public void run() {
        FileUtils.writeText(path, text);
    }
}
