/*
 * Lets the user fill a list-of-values field by picking an object on the map instead of in the LOV
 * dialog. showLovEditorDialog hides the LOV dialog's content behind a status label, then schedules
 * doStartEditing. doStartEditing shows the GIS, preselects the layer matching the view title and
 * opens a modeless OK/Cancel select dialog. On OK, doSaveEditing copies the first selected feature
 * into a new row of the LOV view model, matching columns by label. close hands over to the command
 * panel's doOK or doCancel and stops the select dialog only if that succeeds.
 */
package de.fendedor.iitb.imt.c4x;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import wfg.api.WFGDialog;
import wfg.api.WFGException;
import wfg.api.WFGFeatureTableModel;
import wfg.api.WFGis;
import wfg.api.WFGisLayer;
import wfg.api.WFGisView;

import xcnf.core.Labels;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.LovField;
import xcnf.core.view.column.editor.LovEditor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.LovCmdPanel;

public final class GisLovEditor extends LovEditor<LovField> {

	private static final long serialVersionUID = 1L;

	/**
	 * Signals that a row was copied but the GisBasedViewModel cannot map it.
	 */
	static final class InvalidEntryException extends Exception {
		private static final long serialVersionUID = 0L;
	}

	/**
	 * Signals that the layer's selection shares no column label with the target model.
	 */
	static final class InvalidLayerException extends Exception {
		private static final long serialVersionUID = 0L;
	}

	/**
	 * Null while no select dialog is open; isClosed reports exactly this.
	 */
	private WFGDialog gisSelectDialog;
	private GisClient gisClient;
	private String viewTitle;
	/**
	 * Short title of the view, or the full title when the short one is null or empty; used to
	 * match layer names and shown in the select dialog.
	 */
	String layerName;
	/**
	 * When true and more than one layer is selected, saving falls back to scanning all selected
	 * layers.
	 */
	private boolean checkAllSelectedLayers;
	/**
	 * Set while close runs, so a nested close call returns at once.
	 */
	private boolean isClosing;

	public boolean isCheckAllSelectedLayers() {
		return checkAllSelectedLayers;
	}

	public void setCheckAllSelectedLayers(boolean checkAllSelectedLayers) {
		this.checkAllSelectedLayers = checkAllSelectedLayers;
	}

	@Override
	protected void showLovEditorDialog(final JDialog dialog) {
		Window owner = dialog.getOwner();
		try {
			gisClient = WFGClient.getGisClient(owner);
		} catch (Exception exc) {
			// If no client can be obtained, editing is cancelled and the dialog is never shown.
			doCancelEditing();
			WFGClient.handleError(exc);
			return;
		}

		configureLovDialog(dialog);

		// Queued on the event thread rather than run here, so the GIS and select dialog start only
		// after the LOV dialog has been placed and shown. A failure cancels editing.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					doStartEditing(dialog);
				} catch (Exception exc) {
					doCancelEditing();
					WFGClient.handleError(exc);
				}
			}
		});

		if (owner != null) {
			Rectangle bounds = owner.getBounds();
			// Aligns the dialog's bottom-left with the owner's. For an owner at x=100, y=50 with
			// height 600 (maxY 650) and a dialog 80 high, it goes to (100, 570).
			dialog.setLocation(bounds.x, (int) (bounds.getMaxY() - dialog.getHeight()));
		} else {
			dialog.setLocation(0, 0);
		}

		dialog.setVisible(true);
		dialog.dispose();

		if (owner != null) {
			owner.toFront();
		}
	}

	void doStartEditing(JDialog lovDialog) throws WFGException {
		viewTitle = getLovPanel().getViewDesc().getViewTitle();

		String shortTitle = getLovPanel().getViewDesc().getShortTitle();
		layerName = shortTitle == null || shortTitle.isEmpty() ? viewTitle : shortTitle;

		// The LOV dialog is passed as the owner.
		gisClient.show(lovDialog);

		selectLayerByName(layerName);

		JPanel dialogPanel = createSelectDialogPanel();
		gisSelectDialog = gisClient.getGis().createDialog();
		gisSelectDialog.initDialog(dialogPanel, viewTitle, Dialog.ModalityType.MODELESS);
		gisSelectDialog.initPosition(1.0, 0.6, 0.0, 0.0);
		// Closing the select dialog cancels. The OK command saves and any other command cancels.
		// Save errors are reported, not rethrown.
		gisSelectDialog.start(new WFGDialog.Handler() {
			@Override
			public void handleClose() {
				doCancelEditing();
			}

			@Override
			public void handleAction(String actionCommand) {
				try {
					if (Labels.okLabel().equals(actionCommand)) {
						doSaveEditing();
					} else {
						doCancelEditing();
					}
				} catch (Exception exc) {
					WFGClient.handleError(exc);
				}
			}
		});
	}

	/**
	 * Each failure shows a warning in the GIS and returns without closing, so the user can change
	 * the selection and press OK again.
	 */
	void doSaveEditing() throws WFGException {
		WFGis gis = gisClient.getGis();
		WFGisView gisView = gis.getSelectedGisView();
		List<WFGisLayer> layers = gisView == null ? null : gisView.getSelectedLayers();
		if (layers == null || layers.isEmpty()) {
			String msg = "Bitte w\u00e4hlen Sie zuerst das Kartenthema f\u00fcr die \u00dcbernahme aus.";
			gis.showMessageDialog(msg, viewTitle, JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Fallback is only allowed with the option on and at least two selected layers.
		boolean checkAllLayers = checkAllSelectedLayers && layers.size() > 1;

		WFGisLayer layer = getLayerByName(layers, layerName);
		boolean haveResult = false;
		try {
			// An InvalidLayerException from the named layer is swallowed only when fallback is
			// allowed. InvalidEntryException always reaches the outer handler.
			try {
				haveResult = layer != null && getFromLayer(layer);
			} catch (InvalidLayerException exc) {
				if (!checkAllLayers) {
					throw exc;
				}
			}

			if (!haveResult && checkAllLayers) {
				layer = getFromAllLayers(layers);
				haveResult = layer != null;
			}
		} catch (InvalidLayerException exc) {
			String msg = "Im selektierten Kartenthema wurde kein geeignetes Objekt f\u00fcr die \u00dcbernahme selektiert.";
			gis.showMessageDialog(msg, viewTitle, JOptionPane.WARNING_MESSAGE);
			return;
		} catch (InvalidEntryException exc) {
			String msg = "F\u00fcr das selektierte Objekt ist eine \u00dcbernahme nicht m\u00f6glich.";
			gis.showMessageDialog(msg, viewTitle, JOptionPane.WARNING_MESSAGE);
			return;
		}

		// No named match, and the fallback (if allowed) found no layer with a selection.
		if (layer == null) {
			/*
			 * No layer found.
			 */
			String msg = "Das selektierte Kartenthema ist f\u00fcr die \u00dcbernahme nicht geeignet.";
			gis.showMessageDialog(msg, viewTitle, JOptionPane.WARNING_MESSAGE);
			return;
		}

		if (!haveResult) {
			String msg = "Im selektierten Kartenthema wurde kein Objekt f\u00fcr die \u00dcbernahme selektiert.";
			gis.showMessageDialog(msg, viewTitle, JOptionPane.WARNING_MESSAGE);
			return;
		}

		close(true);
	}

	void doCancelEditing() {
		close(false);
	}

	/**
	 * If doOK or doCancel returns false, the select dialog stays open.
	 */
	private void close(boolean ok) {
		if (isClosing) {
			return;
		}

		isClosing = true;
		try {
			LovCmdPanel cmdPanel = getLovCmdPanel();
			boolean success = ok ? cmdPanel.doOK() : cmdPanel.doCancel();
			if (success) {
				closeSelectDialog();
			}
		} finally {
			// Reset in finally so an exception from the command panel does not block later closes.
			isClosing = false;
		}
	}

	private void closeSelectDialog() {
		if (gisSelectDialog != null) {
			gisSelectDialog.stop();
			gisSelectDialog = null;
		}
	}

	boolean isClosed() {
		return gisSelectDialog == null;
	}

	/**
	 * Does nothing when there is no selected view or no layer matches.
	 */
	private void selectLayerByName(String layerName) throws WFGException {
		WFGis gis = gisClient.getGis();
		WFGisView gisView = gis.getSelectedGisView();
		if (gisView == null) {
			return;
		}

		List<WFGisLayer> layers = gisView.getAllLayers();
		WFGisLayer layer = getLayerByName(layers, layerName);
		if (layer != null) {
			gisView.selectLayer(layer);
		}
	}

	/**
	 * Searches in two passes. First an exact match ignoring case, then a prefix match. For the
	 * name "Wells" and layers "Wells North" and "wells", "wells" wins in the first pass. Layers
	 * without a name are skipped.
	 */
	private static WFGisLayer getLayerByName(List<WFGisLayer> layers, String layerName) {
		for (WFGisLayer layer : layers) {
			String name = layer.getName();
			if (name != null && name.equalsIgnoreCase(layerName)) {
				return layer;
			}
		}

		String prefix = layerName.toLowerCase();
		for (WFGisLayer layer : layers) {
			String name = layer.getName();
			if (name != null && name.toLowerCase().startsWith(prefix)) {
				return layer;
			}
		}

		return null;
	}

	/**
	 * Only the first selected feature (row 0) is read. The target row is inserted lazily on the
	 * first matching column, so a layer with no matching column adds no row. Returns false when
	 * nothing is selected.
	 */
	private boolean getFromLayer(WFGisLayer layer) throws InvalidLayerException, InvalidEntryException {
		WFGFeatureTableModel selection = layer.getSelectionTableModel();
		if (selection == null || selection.getRowCount() == 0) {
			return false;
		}

		ViewPanel panel = getLovPanel();
		ViewModel targetModel = panel.getViewModel();
		int targetColNo = targetModel.getColumnCount();
		int srcRow = 0;
		int targetRow = -1;
		for (int i = 0; i < targetColNo; i++) {

			String targetColName = targetModel.getColumnName(i);
			AbstractColumnDesc cdesc = targetModel.getColumnDesc(i);

			/*
			 * Match the source column by the column label, falling back to
			 * the column name.
			 */
			String targetColLabel = cdesc.getColumnLabel();
			if (targetColLabel == null || targetColLabel.length() == 0) {
				targetColLabel = targetColName;
			}

			int srcCol = selection.findColumn(targetColLabel, false);
			if (srcCol >= 0) {
				if (targetRow == -1) {
					targetRow = panel.doInsert();
				}

				// The column description converts the GIS value to the target column's form.
				Object value = cdesc.transform(selection.getValueAt(srcRow, srcCol));
				targetModel.setValue(value, targetRow, i);
			}
		}

		if (targetRow < 0) {
			throw new InvalidLayerException();
		}

		// The mapping check applies only to GisBasedViewModel targets.
		if (targetModel instanceof GisBasedViewModel && !((GisBasedViewModel) targetModel).canMapRow(targetRow)) {
			throw new InvalidEntryException();
		}

		return true;
	}

	/**
	 * Returns the first layer that yields a row, skipping layers with no selection.
	 * InvalidEntryException ends the scan at once. An InvalidLayerException is remembered and
	 * rethrown (the last one) only if no layer succeeds.
	 */
	private WFGisLayer getFromAllLayers(List<WFGisLayer> layers) throws InvalidEntryException, InvalidLayerException {
		InvalidLayerException invalidLayerEx = null;
		for (WFGisLayer layer : layers) {
			try {
				if (!getFromLayer(layer)) {
					continue;
				}
				return layer;
			} catch (InvalidLayerException exc) {
				invalidLayerEx = exc;
			}
		}

		if (invalidLayerEx != null) {
			throw invalidLayerEx;
		}

		return null;
	}

	private void configureLovDialog(JDialog dialog) {
		int noComps = dialog.getContentPane().getComponentCount();
		for (int i = 0; i < noComps; i++) {
			dialog.getContentPane().getComponent(i).setVisible(false);
		}

		JLabel text = new JLabel("Kartenauswahl aktiv");
		JPanel messagePanel = new JPanel();
		messagePanel.add(text);
		messagePanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
		dialog.add(messagePanel);

		// Manual close is routed through doCancelEditing, so the command panel decides whether the
		// dialog may close.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				doCancelEditing();
			}
		});

		// Packing here gives the dialog the height that showLovEditorDialog then uses to place it.
		dialog.pack();
	}

	private JPanel createSelectDialogPanel() {
		String message = "<html><b>" + layerName + "</b><br><br>"
			+ "Bitte w\u00e4hlen Sie ein Objekt in der Karte f\u00fcr die \u00dcbernahme aus.";
		message += "<br>Dr\u00fccken Sie dann OK f\u00fcr die \u00dcbernahme.</html>";
		JLabel text = new JLabel(message);
		JPanel messagePanel = new JPanel();
		messagePanel.add(text);
		messagePanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));

		JButton okButton = new JButton(Labels.okLabel());
		JButton cancel = new JButton(Labels.cancelLabel());
		JPanel buttonPanel = new JPanel();
		// Button order follows the platform's yes-last convention from JDialogs.
		if (JDialogs.isOptionYesLast()) {
			buttonPanel.add(cancel);
			buttonPanel.add(okButton);
		} else {
			buttonPanel.add(okButton);
			buttonPanel.add(cancel);
		}

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(messagePanel, BorderLayout.NORTH);
		panel.add(buttonPanel, BorderLayout.SOUTH);

		return panel;
	}

}
