package constant.milk.periodapp.model;

/**
 * One YAC_KIND row (id, name, count as the priority), with how often and how many pills of the
 * kind were taken; name is null and the ints are 0 until set.
 */
public class PeriodNote {
    private int count;
    private int id;
    private String name;
    private int useCount;
    private int doseTotal;


    public int getCount() {
        return this.count;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getUseCount() {
        return this.useCount;
    }

    public int getDoseTotal() {
        return this.doseTotal;
    }

    public void setCount(int count) {
        this.count = count;
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public void setDoseTotal(int doseTotal) {
        this.doseTotal = doseTotal;
    }
}
