/*
 * Exercises view models against an in-memory H2 database built from the shipped scripts plus the
 * test views script, with a new context for each test. The tests cover loading rows as the
 * metadata says and writing inserts, changes and deletes on save. They also read keylists through
 * their cache and reload, and run a save through a validator and an updater named in the view's
 * metadata. RecordingUpdater collects its events in a static list, so the setup clears that list
 * before each test.
 */
package xcnf.core.view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.XcnfTestSetup;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.FilterModels;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.validator.AbstractValidator;

/**
 * The jobs of view models on H2 made from the shipped schema and seed, plus the test views of
 * xcnf/test/views.sql.
 */
class ViewModelTest {

	private ViewContext context;

	@BeforeEach
	void setUpDatabase() throws Exception {
		context = XcnfTestSetup.shippedDatabase("views");
		XcnfTestSetup.runScript(context, "xcnf/test/views.sql");
		// events is static and shared by every test of the class, so clearing it keeps each test's
		// expected list independent.
		RecordingUpdater.events.clear();
	}

	@AfterEach
	void destroyContext() {
		context.destroy();
	}

	private void addKeylist(String name, String view) throws SQLException {
		SqlExecutor.executeCmd(context, "insert into XCNF_KEYLIST(SL_NAME,VIEW_NAME)values(?,?)", name, view);
	}

	private String viewOfKeylist(String name) throws SQLException {
		return SqlExecutor.selectOptionalValue(context, "select VIEW_NAME from XCNF_KEYLIST where SL_NAME=?", String.class, name).orElse(null);
	}

	@Test
	void rowsLoadAsTheMetadataSays() throws Exception {
		addKeylist("B_LIST", "XCNF_KEYLIST");
		ViewModel model = ViewModelGenerator.generator(context).viewName("XCNF_KEYLIST").generateViewModel();

		assertEquals(6, model.getColumnCount());
		assertEquals("ON_DEMAND", model.getColumnName(5));
		assertArrayEquals(new int[] { 0 }, model.getKeyIndizes());
		// ordered by VIEW_ORDER, flags as Boolean
		assertEquals(List.of("B_LIST", "TEST_SL_VIEW"), List.of(model.getValueAt(0, 0), model.getValueAt(1, 0)));
		assertEquals(Boolean.TRUE, model.getValueAt(1, 5));
		assertNull(model.getValueAt(0, 5));

		// refresh takes a where condition; only the row whose VIEW_NAME is TEST_VIEWS matches.
		model.refresh("VIEW_NAME='TEST_VIEWS'");
		assertEquals(1, model.getRowCount());
		// With noData the model has its columns but no rows are loaded.
		assertEquals(0, ViewModelGenerator.generator(context).viewName("XCNF_KEYLIST").noData().generateViewModel().getRowCount());
	}

	@Test
	void insertChangeAndDeleteAreWrittenThroughTheKeysOnSave() throws Exception {
		addKeylist("OLD", "A");
		addKeylist("GONE", "B");
		ViewModel model = ViewModelGenerators.generateViewModel(context, "XCNF_KEYLIST", false, null);
		int row = model.insertRow();
		ViewModels.setValueAt(model, "NEW", row, "SL_NAME");
		ViewModels.setValueAt(model, "C", row, "VIEW_NAME");
		ViewModels.setValueAt(model, true, row, "ON_DEMAND");
		// OLD is found by its loaded key before the rename. After the save, OLD is gone and
		// RENAMED holds the new values, so the update reaches the row through the key it was
		// loaded with.
		int old = ViewModels.findRowByStringValue(model, "SL_NAME", "OLD");
		ViewModels.setValueAt(model, "RENAMED", old, "SL_NAME");
		ViewModels.setValueAt(model, "A2", old, "VIEW_NAME");
		model.deleteRow(ViewModels.findRowByStringValue(model, "SL_NAME", "GONE"));
		assertTrue(model.isModified());

		model.save(false);

		assertFalse(model.isModified());
		assertEquals("C", viewOfKeylist("NEW"));
		// The true flag is stored as 1, read back here as the string "1".
		assertEquals("1", SqlExecutor.selectSingleValue(context, "select ON_DEMAND from XCNF_KEYLIST where SL_NAME='NEW'", String.class));
		assertNull(viewOfKeylist("OLD"));
		assertEquals("A2", viewOfKeylist("RENAMED"));
		assertNull(viewOfKeylist("GONE"));
	}

	@Test
	void keylistGivesTheValueOfAKey() throws Exception {
		Keylist keylist = context.getInstance(KeylistManager.class).getKeylist("TEST_SL_VIEW");
		assertEquals("Schlüssellisten", keylist.getValue("XCNF_KEYLIST"));
		assertNull(keylist.getValue("NO_SUCH_VIEW"));

		SqlExecutor.executeCmd(context, "update XCNF_VIEW set VIEW_TITLE='Listen' where VIEW_NAME='XCNF_KEYLIST'");
		// The keylist is cached: the database update is invisible until reloadKeylist, and after
		// the reload the same Keylist object returns the new title.
		assertEquals("Schlüssellisten", keylist.getValue("XCNF_KEYLIST"));
		context.getInstance(KeylistManager.class).reloadKeylist("TEST_SL_VIEW");
		assertEquals("Listen", keylist.getValue("XCNF_KEYLIST"));
		// An unknown keylist name throws rather than returning null.
		assertThrows(IllegalArgumentException.class, () -> context.getInstance(KeylistManager.class).getKeylist("NO_SUCH_LIST"));
	}

	@Test
	void refusingValidatorStopsTheSaveAndTheUpdaterRunsAroundIt() throws Exception {
		SqlExecutor.executeCmd(context, "update XCNF_VIEW set VALIDATOR=?,UPDATER=? where VIEW_NAME='XCNF_KEYLIST'",
				RefusingValidator.class.getName(), RecordingUpdater.class.getName());
		ViewModel model = ViewModelGenerator.generator(context).viewName("XCNF_KEYLIST").generateViewModel();
		int row = model.insertRow();
		ViewModels.setValueAt(model, "CHECKED", row, "SL_NAME");
		ViewModels.setValueAt(model, "REFUSE", row, "VIEW_NAME");

		// A checked save runs the validator first. The refusal arrives as UserErrorException
		// carrying the validator's message, nothing is stored, and the updater records no event.
		UserErrorException refused = assertThrows(UserErrorException.class, () -> model.save(true));
		assertEquals("refused", refused.getMessage());
		assertNull(viewOfKeylist("CHECKED"));
		assertEquals(List.of(), RecordingUpdater.events);

		ViewModels.setValueAt(model, "V", row, "VIEW_NAME");
		model.save(true);
		// The updater sees no row before the store and V after it, so its hooks run around the
		// database write.
		assertEquals(List.of("before: null", "after: V"), RecordingUpdater.events);
		assertEquals("V", viewOfKeylist("CHECKED"));
	}

	@Test
	void requiredColumnsAndFilterSelectors() throws Exception {
		addKeylist("A_LIST", "X");
		ViewModel model = ViewModelGenerator.generator(context).viewName("XCNF_KEYLIST").generateViewModel();
		// SL_NAME is NOT_NULL: a checked save refuses the row without it
		model.insertRow();
		// The new row has no SL_NAME, which the column's NOT_NULL rule refuses on a checked save.
		assertThrows(UserErrorException.class, () -> model.save(true));

		// The cast shows that the generator hands back a filtering model. After the selector is
		// added but not enabled, all five rows still show; with the value X, only A_LIST remains.
		FilterModel filter = (FilterModel) ViewModelGenerator.generator(context).viewName("XCNF_KEYLIST").generateViewModel();
		int selector = FilterModels.addSelector(filter, "VIEW_NAME", 1, null);
		assertEquals(5, filter.getRowCount());
		filter.enableSelectorEvaluate(selector, "X", -1);
		assertEquals(1, filter.getRowCount());
		assertEquals("A_LIST", ViewModels.getValueAt(filter, 0, "SL_NAME"));
		ViewModels.setValueAt(filter, "Y", 0, "VIEW_NAME");
		// Filter row 0 maps to a base row through getBaseRow, and the change made through the
		// filter lands in the base model.
		assertEquals("Y", ViewModels.getValueAt(filter.getBaseModel(), filter.getBaseRow(0), "VIEW_NAME"));
	}

	/** Refuses rows whose VIEW_NAME is "REFUSE". */
	public static final class RefusingValidator extends AbstractValidator {

		@Override
		public int validate(ViewModel model) {
			// Returns 1 with the message in myMsg at the first refused row; 0 means that every row
			// passed.
			for (int row = 0; row < model.getRowCount(); row++) {
				if ("REFUSE".equals(ViewModels.getValueAt(model, row, "VIEW_NAME"))) {
					myMsg = "refused";
					return 1;
				}
			}
			return 0;
		}

	}

	/** Records what the database holds for keylist CHECKED before and after the store. */
	public static final class RecordingUpdater extends UpdaterAdapter {

		static final List<String> events = new ArrayList<>();

		@Override
		public void updateBeforeStore(ViewModel model) {
			events.add("before: " + stored(model));
		}

		@Override
		public void updateAfterStore(ViewModel model) {
			events.add("after: " + stored(model));
		}

		private static String stored(ViewModel model) {
			try {
				// selectOptionalValue is empty when no row matches, which maps to null, so a row
				// not yet stored records "before: null".
				return SqlExecutor.selectOptionalValue(model.getViewContext(), "select VIEW_NAME from XCNF_KEYLIST where SL_NAME='CHECKED'", String.class).orElse(null);
			} catch (SQLException failure) {
				// This hook declares no checked exception, so the SQLException is rethrown
				// unchecked.
				throw new IllegalStateException(failure);
			}
		}

	}

}
