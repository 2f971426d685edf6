package constant.milk.periodapp.model;

/**
 * One row of up to three photos in a memo's photo list: each slot's path ("" when empty) and
 * whether that slot holds the cover photo (1).
 */
public class Photo {
    public String getPath1() {
        return path1;
    }

    /**
     * Strings start empty, not null; the int fields start at -1, the same as the PHOTO default
     * for choice.
     */
    private String path1 = "";
    private String path2 = "";
    private String path3 = "";
    private int choice1 = -1;
    private int choice2 = -1;
    private int choice3 = -1;


    public int getChoice1() {
        return choice1;
    }


    public int getChoice2() {
        return choice2;
    }


    public int getChoice3() {
        return choice3;
    }


    public String getPath2() {
        return path2;
    }

    public String getPath3() {
        return path3;
    }



    public void setChoice1(int choice1) {
        this.choice1 = choice1;
    }


    public void setChoice2(int choice2) {
        this.choice2 = choice2;
    }


    public void setChoice3(int choice3) {
        this.choice3 = choice3;
    }


    public void setPath2(String path2) {
        this.path2 = path2;
    }

    public void setPath3(String path3) {
        this.path3 = path3;
    }


    public void setPath1(String path1) {
        this.path1 = path1;
    }
}
