/*
 * Writes lyric text to a file through the owner's saveTrcFile when run, and does nothing if the
 * name or the content is null; buildLrcLines starts it on a new thread.
 */
package com.lansabex.android.ttpodktv.component.tyricmaker;

class TrcSaveTask implements Runnable {
    final TyricMaker owner;

    private String fileName = null;
    private String content = null;

    public TrcSaveTask(TyricMaker owner, String aFileName, String aContent) {
        this.owner = owner;
        fileName = aFileName;
        content = aContent;
    }

    @Override
    public void run() {
        if (fileName != null && content != null) {
            owner.saveTrcFile(fileName, content);
        }
    }
}
