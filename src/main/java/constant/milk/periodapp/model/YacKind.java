package constant.milk.periodapp.model;

/**
 * One YAC_KIND entry; the table defaults count to 1, but this object starts at 0.
 */
public class YacKind {
    private int kindId = 0;
    private int count = 0;
    /**
     * Null until set.
     */
    private String name;

    public int getKindId() {
        return kindId;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public void setKindId(int kindId) {
        this.kindId = kindId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSpare(int spare) {
    }

    public void setName(String name) {
        this.name = name;
    }
}
