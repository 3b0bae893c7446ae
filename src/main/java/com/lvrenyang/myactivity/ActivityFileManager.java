/*
 * showDirectory fills the files array and the list together, and onItemClick reads files by the
 * tapped position, so the two must stay in the same order.
 */
package com.lvrenyang.myactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lvrenyang.posprinter.R;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the folder given as extra "initial_directory". Tapping a folder opens it; tapping a file
 * returns its full path as extra "extra.filename".
 */
public class ActivityFileManager extends Activity implements OnItemClickListener {

	private TextView tvPath;
	private ListView lvFiles;
	private File[] files;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_manager_main);

		tvPath = (TextView) findViewById(R.id.path);
		lvFiles = (ListView) findViewById(R.id.file_list);
		lvFiles.setOnItemClickListener(this);
		// The caller must set this extra, since it is the only starting folder the screen has.
		showDirectory(new File(getIntent().getStringExtra("initial_directory")));
	}

	private void showDirectory(File dir) {
		// listFiles gives null for a folder that can't be read or isn't a folder, so that case
		// shows as an empty list.
		files = dir.listFiles();
		if (files == null)
			files = new File[0];
		// File sorts by its path, and every entry shares this folder, so this orders the entries
		// by name.
		Arrays.sort(files);
		// Folders end in a separator, so they stand apart from files.
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++)
			names[i] = files[i].getName()
					+ (files[i].isDirectory() ? File.separator : "");
		tvPath.setText(dir.getPath());
		lvFiles.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes files because names was built from it in the same order, and both are
		// replaced together in showDirectory.
		File file = files[position];
		if (file.isDirectory()) {
			showDirectory(file);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("extra.filename", file.getPath()));
			finish();
		}
	}
}
