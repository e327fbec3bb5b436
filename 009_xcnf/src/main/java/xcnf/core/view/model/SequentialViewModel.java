package xcnf.core.view.model;

/**
 * A view model read row by row: the cells of its current row.
 */
public class SequentialViewModel {

	private final ViewModel viewModel;
	private int row;

	public SequentialViewModel(ViewModel viewModel) {
		this.viewModel = viewModel;
	}

	public ViewModel getViewModel() {
		return viewModel;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int findColumn(String column) {
		return viewModel.findColumn(column);
	}

	/** The value of the column in the current row. */
	public Object getValueAt(int column) {
		return viewModel.getValueAt(row, column);
	}

}
