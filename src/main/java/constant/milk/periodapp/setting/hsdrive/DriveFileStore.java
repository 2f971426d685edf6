/*
 * Wraps a Drive client so that uploads, deletions, listings by mime type and downloads run on a
 * shared pool of worker threads and come back as Play services Task objects. Each public method
 * captures its arguments in a Callable, submits it to the same executor and lets the caller chain
 * on the Task result. The listing methods pass their values through escapeQueryValue before
 * quoting them into the Drive query string. download differs from the others: it catches its own
 * exceptions, so its Task completes with whatever it managed to read.
 */
package constant.milk.periodapp.setting.hsdrive;

import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import androidx.core.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveFileStore {

	private final Drive client;
	/**
	 * Five threads shared by every call on this store, so at most five Drive requests run at once
	 * and further ones queue.
	 */
	private final Executor executor = Executors.newFixedThreadPool(5);
	
	public DriveFileStore( Drive gdriveClient ){
		this.client = gdriveClient;
	}
	
	/**
	 * Resolves to the id Drive assigns to the new file; an IOException from the request fails the
	 * Task. The content type is passed as null.
	 */
	public Task<String> upload(final File metadata, final byte[] data) {
		return Tasks.call(executor, new Callable<String>() {
			@Override
			public String call() throws IOException {
				ByteArrayContent content = new ByteArrayContent(null, data);
				return client.files().create(metadata, content).execute().getId();
			}
		});
	}

	public Task<Void> delete(final String fileId) {
		return Tasks.call(executor, new Callable<Void>() {
			@Override
			public Void call() throws IOException {
				client.files().delete(fileId).execute();
				return null;
			}
		});
	}

	/**
	 * Makes one request, so the list holds only the first page of results, and each File carries
	 * only id and name because of the fields mask.
	 */
	public Task<List<File>> listFilesByMimeType(final String mimeType) {
		return Tasks.call(executor, new Callable<List<File>> (){
			@Override
			public List<File> call() throws IOException {
				Drive.Files.List req = client.files().list();
				req.setQ("mimeType='" + escapeQueryValue(mimeType) + "'");
				req.setSpaces("drive");

				req.setFields("nextPageToken, " +
						"files(id, name)");

				FileList fileList = req.execute();
				List<File> files = new ArrayList<File>();
				for( File file : fileList.getFiles() ) files.add( file );

				return files;
			}
		});
	}

	public Task<List<File>> listFilesByMimeTypeAndName(final String mimeType, final String title) {
		return Tasks.call(executor, new Callable<List<File>> (){
			@Override
			public List<File> call() throws IOException {
				Drive.Files.List req = client.files().list();
				// Both values are escaped and quoted, and the name must match exactly, joined to
				// the mime type with AND.
				req.setQ("mimeType='" + escapeQueryValue(mimeType) + "' AND name = '" + escapeQueryValue(title) + "'");
				req.setSpaces("drive");

				req.setFields("nextPageToken, " +
						"files(id, name)");

				FileList fileList = req.execute();
				List<File> files = new ArrayList<File>();
				for( File file : fileList.getFiles() ) files.add( file );

				return files;
			}
		});
	}

	/**
	 * Makes two requests, one for the metadata name and one for the media stream, read in
	 * 1024-byte chunks. Errors are printed rather than thrown, so the Task succeeds with nulls,
	 * e.g. a set name and a null body when only the media request fails.
	 */
	public Task<Pair<String, byte[]>> download(final String fileId){
		return Tasks.call(executor, new Callable<Pair<String, byte[]>>(){
			@Override
			public Pair<String, byte[]> call() {
				String name = null;
				byte[] body = null;
				InputStream is = null;
				ByteArrayOutputStream baos = null;
				try {
					name = client.files().get(fileId).execute().getName();

					is = client.files().get(fileId).executeMediaAsInputStream();
					baos = new ByteArrayOutputStream();
					int l;
					byte[] buf = new byte[1024];
					while ((l = is.read(buf)) != -1) {
						baos.write(buf, 0, l);
					}
					baos.flush();
					body = baos.toByteArray();
				} catch( Exception e ){
					e.printStackTrace();
				} finally{
					try{
						if( is != null ) is.close();
						if( baos != null ) baos.close();
					} catch( IOException e ) { e.printStackTrace(); }
				}
				return Pair.create(name, body);
			}
		});
	}

	// escapes backslashes and single quotes for use inside a quoted Drive query value
	private static String escapeQueryValue(String value) {
		if (value == null) return null;
		// Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
		// not doubled again: O'Brien becomes O\'Brien and a\b becomes a\\b.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

}
