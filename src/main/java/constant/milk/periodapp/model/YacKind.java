package constant.milk.periodapp.model;

/**
 * One PHOTO row: its id, the file's URI path and choice (1 for the cover photo); the link id is
 * not kept.
 */
public class YacKind {
    private int choice = 0;
    private int id = 0;
    /**
     * Null until set.
     */
    private String uriPath;

    public int getChoice() {
        return choice;
    }

    public int getId() {
        return id;
    }

    public String getUriPath() {
        return uriPath;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSpare(int spare) {
    }

    public void setUriPath(String uriPath) {
        this.uriPath = uriPath;
    }
}
