/*
 * Holds one URI path, null until set; setSpare1 and setSpare2 take a value and discard it.
 */
package constant.milk.periodapp.model;

public class PhotoPath {
    private String uriPath;

    public String getUriPath() {
        return uriPath;
    }


    public void setSpare1(int spare1) {
    }

    public void setSpare2(int spare2) {
    }


    public void setUriPath(String uriPath) {
        this.uriPath = uriPath;
    }
}
