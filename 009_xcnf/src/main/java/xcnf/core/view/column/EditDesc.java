package xcnf.core.view.column;

/**
 * A column description that gives the editors of its column (select and edit editor); every
 * column description is one. The editors come with the view panels.
 */
public interface EditDesc {
}
