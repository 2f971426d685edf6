package constant.milk.periodapp.model;

/**
 * Photo record; linkId ties it to another record and is the value RecordDeleter.deletePhoto
 * removes by.
 */
public class Photo {
    public String getPath() {
        return path;
    }

    /**
     * Strings start empty, not null; the int fields start at -1, the same as the PHOTO defaults
     * for choice and linkid.
     */
    private String path = "";
    private String title = "";
    private String note = "";
    private int choice = -1;
    private int linkId = -1;
    private int sticker = -1;


    public int getChoice() {
        return choice;
    }


    public int getLinkId() {
        return linkId;
    }


    public int getSticker() {
        return sticker;
    }


    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }



    public void setChoice(int choice) {
        this.choice = choice;
    }


    public void setLinkId(int linkId) {
        this.linkId = linkId;
    }


    public void setSticker(int sticker) {
        this.sticker = sticker;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setNote(String note) {
        this.note = note;
    }


    public void setPath(String path) {
        this.path = path;
    }
}
