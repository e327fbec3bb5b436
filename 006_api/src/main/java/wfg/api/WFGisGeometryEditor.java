/*
 * Declares a geometry editor with setters for geometry type, initial geometry, dialog texts and
 * snapping, and a start method that takes a Handler, whose two callbacks report a confirmed
 * geometry or a cancellation.
 */
package wfg.api;

import org.locationtech.jts.geom.Geometry;

public interface WFGisGeometryEditor {

	public interface Handler {
		
		public boolean handleConfirm(Geometry geom);
		
		public boolean handleCancel(boolean interactive);

	}
	
	/**
	 * Returns true from both callbacks unconditionally, for callers that need no checks of their
	 * own on confirm or cancel.
	 */
	public static class DefaultHandler implements Handler {

		@Override
		public boolean handleConfirm(Geometry geom) {
			return true;
		}

		@Override
		public boolean handleCancel(boolean interactive) {
			return true;
		}

	}
	
	public void setGeometryType(WFGis.WFGeometryType geometryType);

	public void setEditGeometry(Geometry geom);
	
	public void setUseDialog(boolean useDialog);
	
	public void setTitle(String title);
	
	public void setMessageText(String messageText);
	
	public void setButtonText(String buttonText);
	
	public void setSnappingLayer(WFGisLayer layer);

	public void setSnappingActivated(boolean snappingActivated);

	public void setSnappingRadius(int size, boolean inPixel);

	public void setShowOnStart(boolean flag);

	public void start(Handler handler);
	
	public boolean isActive();
	
	/**
	 * Beendet den Geometrie-Editor falls er aktiv ist
	 */
	public void cancel();

}
