package alriren.build;

public class ConstraintsType {

    private BorderType border;

    public BorderType getBorder() {
        return border;
    }

}
