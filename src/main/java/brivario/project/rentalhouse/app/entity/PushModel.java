/*
 * Bundles a notification's title, text and tap Intent. All three are set by the single constructor
 * and can be replaced through setters. The Intent is held by reference, so later changes to it
 * show up here.
 */
package brivario.project.rentalhouse.app.entity;

import android.content.Intent;

/**
 * 一条系统通知：标题、内容和点击后打开的 Intent。
 */
public class PushModel {
    private String title;
    private String content;
    private Intent intent;

    public PushModel(String title, String content, Intent intent) {
        this.title = title;
        this.content = content;
        this.intent = intent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
