/*
 * Prints progress text through an Ant Echo task: continued fragments collect in a buffer, and the
 * next non-continued message is appended to them, echoed as one line, and then the buffer is
 * cleared.
 */
package xcnf.tools.ant;

import org.apache.tools.ant.taskdefs.Echo;

import xcnf.core.swing.progress.ProgressTrackerAdapter;

final class AntProgressTracker extends ProgressTrackerAdapter {

	private final Echo echoTask;
	private final StringBuilder buffer;

	public AntProgressTracker() {
		echoTask = new Echo();
		buffer = new StringBuilder();
	}

	@Override
	public void info(String message, boolean continued) {
		if (continued) {
			buffer.append(message);
		} else {
			String messageToPrint = buffer.length() == 0 ? message : buffer.append(message).toString();

			echoTask.setMessage(messageToPrint);
			echoTask.execute();

			buffer.setLength(0);
		}
	}

}
