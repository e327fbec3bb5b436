/*
 * Creates and restores database backups for the view context's H2 data source. backup proposes a
 * timestamped zip name in the user's home directory and lets the user confirm it. In a cancellable
 * background task it writes metadata, an SQL script and a native H2 backup into that archive.
 * selectRestoreFileName proposes the newest archive matching the same name prefix and suffix. Its
 * result is meant to be passed to restore, which runs only the archived SQL script in the
 * background.
 */
package perla;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.context.ViewContext;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.util.FileTools;
import xcnf.core.util.FunctionThatThrows;
import xcnf.exportPackage.ExportFileDialog;

/**
 * Implements backup/restore functionality.
 * 
 * <p>A backup is a zip archive holding a metadata file, the database as an SQL script created
 * with H2's SCRIPT command and a native H2 backup created with the BACKUP command.  See
 * {@link #SCRIPT_FILENAME} and {@link #BACKUP_FILENAME} respectively.
 * 
 * <p>A restore runs the script from the archive with the RUNSCRIPT command.
 */
final class PERLABackup {

	private static final Logger logger = LoggerFactory.getLogger(PERLABackup.class);
    
    private static final String BACKUP_FILENAME_PREFIX = "Perla11.2-";
    private static final String BACKUP_FILENAME_SUFFIX = ".zip";
    /**
     * The quotes make the prefix and ".zip" literal, so names are the prefix, fourteen digits of
     * yyyyMMddHHmmss, then ".zip". selectRestoreFileName relies on that same prefix and suffix.
     */
    private static final String BACKUP_FILENAME_DATETIME_PATTERN = "'" + BACKUP_FILENAME_PREFIX + "'yyyyMMddHHmmss'" + BACKUP_FILENAME_SUFFIX + "'";

    
    private static final String SCRIPT_BASENAME = "SCRIPT";
    private static final String SCRIPT_SUFFIX = ".sql";
    private static final String SCRIPT_FILENAME = SCRIPT_BASENAME + SCRIPT_SUFFIX;
    /**
     * The same charset clause is appended to SCRIPT and RUNSCRIPT, so the script is written and
     * read with one encoding.
     */
    private static final String SCRIPT_CHARSET = "CHARSET 'UTF-8'";
	
	private static final String BACKUP_BASENAME = "BACKUP";
	private static final String BACKUP_SUFFIX = ".zip";
	private static final String BACKUP_FILENAME = BACKUP_BASENAME + BACKUP_SUFFIX;
    
    static final String METADATA_FILENAME = "metadata.properties";
    
    static final String PROP_PERLA_VERSION="perla.version";
    
    /**
     * Provides both the data source for the SQL commands and the context for the file dialogs.
     */
    final ViewContext ctx;
    
    PERLABackup(ViewContext ctx) {
        this.ctx = ctx;
    }

	void backup() throws IOException, ExecutionException {

    	String exportFileName = LocalDateTime.now().format(DateTimeFormatter.ofPattern(BACKUP_FILENAME_DATETIME_PATTERN));
        
        String proposedPathToExportFile = AbstractPERLA.ensurePathToUserhome().resolve(exportFileName).toString();
        
        String retrievedExportFileName = FileTools.retrieveExportFileName(this.ctx, Path.of(proposedPathToExportFile), ExportFileDialog.ZIP_FILE_FILTER);
        // A null name means the user cancelled, so no archive is created.
        if(retrievedExportFileName == null) {
            return; // User cancelled export.
        }
        final Path pathToExportFile = Path.of(retrievedExportFileName);

        try {
        	// All three entries go into one zip file system, which try-with-resources closes
        	// before the task returns. Cancellation surfaces as the CancellationException handled
        	// below.
        	SwingWorkers.doInBackgroundCancellable(new FunctionThatThrows<Void, Void, IOException>() {
	        	@Override
	        	public Void applyThrows(Void input) throws IOException {
	        		try (FileSystem zipFS = FileTools.newZipFileSystem(pathToExportFile, true)) {
	        			Path dataOutDirectory = zipFS.getPath("/");
		            	writeMetadata(dataOutDirectory);
		            	backupAsH2Script(dataOutDirectory);
		            	backupAsH2Backup(dataOutDirectory);
	        		}
	            	return null;
	        	}

				private void writeMetadata(Path dataOutDirectory) throws IOException {
					
					Path metadataFile = dataOutDirectory.resolve(METADATA_FILENAME);
					// createFile throws if the entry already exists.
					Files.createFile(metadataFile);
					
					Properties properties = new Properties();
					properties.put(PROP_PERLA_VERSION, System.getProperty("implementation.version"));
					// The backup time is stored as epoch milliseconds in text form.
					properties.put("backup.date", Long.toString(Instant.now().toEpochMilli()));
					
					try (OutputStream out = Files.newOutputStream(metadataFile)) {
						properties.store(out, "");
					}					
					
				}

				private void backupAsH2Script(Path dataOutDirectory) throws IOException {

					// H2 writes the script to a file path it opens itself, so the script goes to a
					// temporary file first and is then copied into the zip file system.
					Path pathToTemporaryScriptFile = Files.createTempFile(SCRIPT_BASENAME, SCRIPT_SUFFIX);
					
					// Single quotes are doubled to keep the path a valid SQL string literal.
					String h2AbsolutePath = pathToTemporaryScriptFile.toAbsolutePath().toString().replace("'", "''");
					
					try {
						new JdbcTemplate(ctx.getDataSource())
								.execute("SCRIPT DROP TO '" + h2AbsolutePath + "' " + SCRIPT_CHARSET);
						
						
						Path pathToScriptFile = dataOutDirectory.resolve(SCRIPT_FILENAME);
						// No REPLACE_EXISTING is given, so the copy fails if the archive already
						// holds a script entry.
						Files.copy(pathToTemporaryScriptFile, pathToScriptFile);
					} finally {
						// The temporary file is deleted even when the SCRIPT command or the copy
						// throws.
						Files.delete(pathToTemporaryScriptFile);
					}
				}

				private void backupAsH2Backup(Path dataOutDirectory) throws IOException {
					
					// BACKUP TO makes H2 write its native backup archive, which is staged in a
					// temporary file for the same reason as the script.
					Path pathToTemporaryBackupFile = Files.createTempFile(BACKUP_BASENAME, BACKUP_SUFFIX);
					
					// Single quotes are doubled to keep the path a valid SQL string literal.
					String h2AbsolutePath = pathToTemporaryBackupFile.toAbsolutePath().toString().replace("'", "''");
					try {
						new JdbcTemplate(ctx.getDataSource())
								.execute("BACKUP TO '" + h2AbsolutePath + "'");
						
						Path pathToBackupFile = dataOutDirectory.resolve(BACKUP_FILENAME);
						Files.copy(pathToTemporaryBackupFile, pathToBackupFile);
					} finally {
						Files.delete(pathToTemporaryBackupFile);
					}
				}
	        });
        }
        catch (CancellationException exc) {
        	logger.debug("handled exception", exc);
            // Only cancellation removes the partly written archive; any other failure propagates
            // with the file left in place.
            Files.delete(pathToExportFile);
        }
        
	}


	String selectRestoreFileName() throws IOException {
		
        Optional<Path> mostRecentBackupFile;
        // Depth 1 searches the home directory itself and its direct children, keeping only names
        // that look like the timestamped backups.
        try (Stream<Path> found = Files.find(AbstractPERLA.getPathToUserhome(), 1, (path, attr) -> { 
            String fileName = path.getFileName().toString(); 
            return fileName.startsWith(BACKUP_FILENAME_PREFIX) && fileName.endsWith(BACKUP_FILENAME_SUFFIX); 
        })) {
            // The most recently modified match wins; with no match, the Optional is empty.
            mostRecentBackupFile = found
                .map(Path::toFile)
                .max(Comparator.comparingLong(File::lastModified))
                .map(File::toPath);
        }
        // An empty proposal leaves the dialog without a preselected backup.
        String proposedImportFileName = mostRecentBackupFile.isPresent() ? mostRecentBackupFile.get().toString() : "";
        
        return FileTools.retrieveImportFileName(this.ctx, Path.of(proposedImportFileName), new ExportFileDialog.ExtensionFileFilter[] {ExportFileDialog.ZIP_FILE_FILTER});
	}

	void restore(String fileName) throws ExecutionException {
		
		SwingWorkers.doInBackground(new FunctionThatThrows<Void, Void, Exception>() {

			@Override
			public Void applyThrows(Void input) throws Exception {
				
				// Single quotes are doubled to keep the file name a valid SQL string literal.
				String quotedFileName = String.valueOf(fileName).replace("'", "''");
				new JdbcTemplate(ctx.getDataSource())
						.execute("RUNSCRIPT FROM 'zip:/" + quotedFileName + "!" + SCRIPT_FILENAME + "' " + SCRIPT_CHARSET);
				
				return null;
			}
			
		});
		
	}
        
}
