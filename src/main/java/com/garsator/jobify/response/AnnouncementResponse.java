/*
 * Serializable data holder for one announcement. It carries Arabic and English variants of the
 * title, the plain message, the HTML message, and the view and ok texts, plus a link, two flags
 * and a creation date. It extends BaseResponse and is Serializable through that parent. Callers
 * fill it either through the fourteen-argument constructor or through the no-argument constructor
 * followed by setters. Getters return exactly what was stored, with nothing derived.
 */
package com.garsator.jobify.response;

import java.util.Date;

public class AnnouncementResponse extends BaseResponse {

    private long id;
    private String titleArabic;
    private String titleEnglish;

    /**
     * Each language has a plain and an HTML form of the message, stored independently; nothing in
     * this class keeps the two forms in sync.
     */
    private String messageArabic;
    private String messageHtmlArabic;

    private String messageEnglish;
    private String messageHtmlEnglish;
    private String link;


    private String viewArabic;
    private String viewEnglish;

    private String okArabic;
    private String okEnglish;

    /**
     * history and perSession are plain flags that this class only stores; it applies no rule
     * between them or to any other field.
     */
    private boolean history;
    private boolean perSession;
    /**
     * creationDate is not among the constructor's parameters, so it stays null until
     * setCreationDate is called.
     */
    private Date creationDate;

    public AnnouncementResponse() {
        super();
    }

    /**
     * Assigns every field except creationDate in parameter order. Eleven of the parameters are
     * Strings, so swapping two of them, such as viewEnglish and okArabic, still compiles and
     * silently stores the wrong text.
     */
    public AnnouncementResponse(long id, String titleArabic, String titleEnglish, String messageArabic, String messageHtmlArabic, String messageEnglish, String messageHtmlEnglish, String link, String viewArabic, String viewEnglish, String okArabic, String okEnglish, boolean history, boolean perSession) {
        this.id = id;
        this.titleArabic = titleArabic;
        this.titleEnglish = titleEnglish;
        this.messageArabic = messageArabic;
        this.messageHtmlArabic = messageHtmlArabic;
        this.messageEnglish = messageEnglish;
        this.messageHtmlEnglish = messageHtmlEnglish;
        this.link = link;
        this.viewArabic = viewArabic;
        this.viewEnglish = viewEnglish;
        this.okArabic = okArabic;
        this.okEnglish = okEnglish;
        this.history = history;
        this.perSession = perSession;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitleArabic() {
        return titleArabic;
    }

    public void setTitleArabic(String titleArabic) {
        this.titleArabic = titleArabic;
    }

    public String getTitleEnglish() {
        return titleEnglish;
    }

    public void setTitleEnglish(String titleEnglish) {
        this.titleEnglish = titleEnglish;
    }

    public String getMessageArabic() {
        return messageArabic;
    }

    public void setMessageArabic(String messageArabic) {
        this.messageArabic = messageArabic;
    }

    public String getMessageHtmlArabic() {
        return messageHtmlArabic;
    }

    public void setMessageHtmlArabic(String messageHtmlArabic) {
        this.messageHtmlArabic = messageHtmlArabic;
    }

    public String getMessageEnglish() {
        return messageEnglish;
    }

    public void setMessageEnglish(String messageEnglish) {
        this.messageEnglish = messageEnglish;
    }

    public String getMessageHtmlEnglish() {
        return messageHtmlEnglish;
    }

    public void setMessageHtmlEnglish(String messageHtmlEnglish) {
        this.messageHtmlEnglish = messageHtmlEnglish;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getViewArabic() {
        return viewArabic;
    }

    public void setViewArabic(String viewArabic) {
        this.viewArabic = viewArabic;
    }

    public String getViewEnglish() {
        return viewEnglish;
    }

    public void setViewEnglish(String viewEnglish) {
        this.viewEnglish = viewEnglish;
    }

    public String getOkArabic() {
        return okArabic;
    }

    public void setOkArabic(String okArabic) {
        this.okArabic = okArabic;
    }

    public String getOkEnglish() {
        return okEnglish;
    }

    public void setOkEnglish(String okEnglish) {
        this.okEnglish = okEnglish;
    }

    public boolean isHistory() {
        return history;
    }

    public void setHistory(boolean history) {
        this.history = history;
    }

    public boolean isPerSession() {
        return perSession;
    }

    public void setPerSession(boolean perSession) {
        this.perSession = perSession;
    }

    /**
     * Returns the stored Date object itself, so changing it through the returned reference changes
     * this announcement's date too.
     */
    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Keeps the caller's Date reference, so later changes to that object show through
     * getCreationDate.
     */
    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * Returns only the English title, so the result is null when titleEnglish is unset, and two
     * announcements with the same English title print identically.
     */
    @Override
    public String toString() {
        return getTitleEnglish();
    }
}
