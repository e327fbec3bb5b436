package alriren.build;

public class LayoutType {
}
