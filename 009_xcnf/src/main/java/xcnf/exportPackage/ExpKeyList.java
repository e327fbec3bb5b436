package xcnf.exportPackage;

import java.util.Objects;

import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.model.SequentialViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.exportPackage.renderer.PlainExportRenderer;

/**
 * Renders a key as the value its column's keylist gives for it (empty for an unknown key); a
 * column without keylist as the key itself.
 */
public class ExpKeyList extends PlainExportRenderer {

	@Override
	public String renderString(SequentialViewModel model, Object value, int columnIndex) {
		ViewModel viewModel = model.getViewModel();
		String keylist = viewModel.getColumnDesc(columnIndex).getKeylistName();
		if (keylist == null || value == null) {
			return super.renderString(model, value, columnIndex);
		}
		return Objects.toString(viewModel.getViewContext().getInstance(KeylistManager.class).getKeylist(keylist).getValue(value), "");
	}

}
