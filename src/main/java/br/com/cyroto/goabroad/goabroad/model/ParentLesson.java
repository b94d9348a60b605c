package br.com.cyroto.goabroad.goabroad.model;

/**
 * A module: its lessons carry its name as their parent id. Status 0 is new, 1 in progress, 2 done.
 */
public class ParentLesson {

    private int id;
    private int status;
    private String name;
    private boolean bought;

    public ParentLesson(int id, int status, String name, boolean bought) {
        this.id = id;
        this.status = status;
        this.name = name;
        this.bought = bought;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public boolean isBought() {
        return bought;
    }
}
