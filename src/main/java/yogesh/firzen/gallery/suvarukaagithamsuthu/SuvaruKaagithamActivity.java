/*
 * Keeps a user-managed list of wallpaper folders and the image paths in each, as plain text files
 * in the app's external files directory. folders.yog holds one folder name per line, and each
 * folder name is also a file that holds one image path per line. Adding images sets the folder
 * field and then launches PugaiPadamThookuMain for a result. onActivityResult resolves every
 * returned image to a path and appends it to that folder's file. A checkbox starts or stops a
 * wallpaper service or live wallpaper, and a long-press multi-select mode on the grid shows a bar
 * for select-all, rename, set-default and delete.
 */
package yogesh.firzen.gallery.suvarukaagithamsuthu;

import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import yogesh.firzen.gallery.R;
import yogesh.firzen.gallery.pugaipadam.PugaiPadamMultiSelect;
import yogesh.firzen.gallery.pugaipadam.PugaiPadamThookuMain;
import yogesh.firzen.mukkiasevaigal.M;
import yogesh.firzen.mukkiasevaigal.P;
import yogesh.firzen.mukkiasevaigal.S;

public class SuvaruKaagithamActivity extends AppCompatActivity implements PugaiPadamMultiSelect {

	/**
	 * Request code used by both picker launches; onActivityResult only reads results that carry
	 * it.
	 */
	static int ENNODA_CODE_DAAWW = 7;
	/**
	 * Name of the folder file that addwallpaper appends to; AddFolder and whichFolder set it just
	 * before starting the picker, so every returned image goes to the last folder chosen.
	 */
	public String folder;
	/**
	 * Built in onCreate from the lines of folders.yog, so a grid position equals that folder's
	 * line index in the file.
	 */
	private SuvaruKaagithamPaguthiAda adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A picker still open when the activity was recreated returns to the folder it was
		// opened for.
		if (savedInstanceState != null)
			folder = savedInstanceState.getString("folder");
		setContentView(R.layout.activity_suvaru_kaagitham);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// On first run folders.yog is created with a single "Default" line, so position 0 is
		// always that entry, which rename refuses to change.
		File f = new File(getExternalFilesDir(null), "folders.yog");
		try {
			if (!f.exists())
				FileUtils.writeStringToFile(f, "Default\n", true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		FloatingActionButton addimg = findViewById(R.id.addimg);
		addimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whichFolder();
			}
		});
		FloatingActionButton newfold = findViewById(R.id.newfold);
		newfold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddFolder();
			}
		});
		AppCompatCheckBox start = findViewById(R.id.start);
		// The checkbox mirrors the ON flag of whichever component the "live_than" value from P
		// selects; onResume repeats this after outside choosers return.
		if (P.getBoolean(this, "live_than", true))
			start.setChecked(SuvaruKaagithamSevaiVerai.ON);
		else
			start.setChecked(SuvaruKaagithamSevai.ON);
		start.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// In live mode, unchecking while the live wallpaper is on opens the generic
				// wallpaper chooser, and checking while it is off opens the live wallpaper
				// chooser; the checkbox is re-synced from the ON flag in onResume. Otherwise the
				// service is started or stopped directly and the choice is passed to P under
				// "service".
				if (P.getBoolean(SuvaruKaagithamActivity.this, "live_than", true))
					if (!isChecked) {
						if (SuvaruKaagithamSevaiVerai.ON) {

							Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
							startActivity(Intent.createChooser(intent, "Select Wallpaper"));
							Toast.makeText(SuvaruKaagithamActivity.this, R.string.live_dis, Toast.LENGTH_SHORT).show();
						}
					} else {
						if (!SuvaruKaagithamSevaiVerai.ON) {
							Intent intent = new Intent();
							intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
							intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(SuvaruKaagithamActivity.this, SuvaruKaagithamSevaiVerai.class));
							startActivity(intent);
						}
					}
				else {
					if (isChecked)
						startService(new Intent(SuvaruKaagithamActivity.this,SuvaruKaagithamSevai.class));
					else
						stopService(new Intent(SuvaruKaagithamActivity.this,SuvaruKaagithamSevai.class));
					P.save(SuvaruKaagithamActivity.this, "service", isChecked);
				}
			}
		});
		final FloatingActionButton fab = findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			// Per-listener toggle choosing the forward or reverse rotation; setFillAfter keeps the
			// fab in its rotated pose after the animation ends.
			private boolean plus = true;

			@Override
			public void onClick(View v) {
				Animation animation;
				if (plus) {
					plus = false;
					animation = AnimationUtils.loadAnimation(SuvaruKaagithamActivity.this, R.anim.kuutu_suthu);
					animation.setFillAfter(true);
					v.startAnimation(animation);
				} else {
					plus = true;
					animation = AnimationUtils.loadAnimation(SuvaruKaagithamActivity.this, R.anim.kuutu_suthu_pinnadi);
					animation.setFillAfter(true);
					v.startAnimation(animation);
				}
				RelativeLayout back = findViewById(R.id.back);
				LinearLayout menu = findViewById(R.id.menu);
				// The visibility of the back layout, not plus, decides whether the menu opens or
				// closes.
				if (back.getVisibility() == View.GONE) {
					back.setVisibility(View.VISIBLE);
					menu.startAnimation(AnimationUtils.loadAnimation(SuvaruKaagithamActivity.this, R.anim.fab_vaa));
				} else {
					menu.startAnimation(AnimationUtils.loadAnimation(SuvaruKaagithamActivity.this, R.anim.fab_poo));
					back.setVisibility(View.GONE);
				}
			}
		});
		final RelativeLayout back = findViewById(R.id.back);
		// Tapping the back layout closes the menu like a second fab tap: reverse rotation, menu
		// exit animation, layout hidden.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(SuvaruKaagithamActivity.this, R.anim.kuutu_suthu_pinnadi);
				animation.setFillAfter(true);
				fab.startAnimation(animation);
				LinearLayout menu = findViewById(R.id.menu);
				menu.startAnimation(AnimationUtils.loadAnimation(SuvaruKaagithamActivity.this, R.anim.fab_poo));
				back.setVisibility(View.GONE);
			}
		});
		RecyclerView rv = findViewById(R.id.rv);
		try {
			// If folders.yog cannot be read, the RecyclerView gets no adapter and the adapter
			// field stays null.
			adapter = new SuvaruKaagithamPaguthiAda(this, FileUtils.readLines(new File(getExternalFilesDir(null), "folders.yog")));
			adapter.setPugaiPadamMultiSelect(this);
			int columns;
			// Portrait gives 3 grid columns; any other orientation gives 5.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				columns = 3;
			else
				columns = 5;
			rv.setLayoutManager(new GridLayoutManager(this, columns));
			rv.setAdapter(adapter);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Wires the multi-select bar buttons; their listeners read the adapter field only when
		// clicked.
		multiclicker();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, a different request code or missing data only shows "Image not
		// selected".
		if (requestCode == ENNODA_CODE_DAAWW && resultCode == SuvaruKaagithamActivity.RESULT_OK && data != null) {
			M.L("booo", data.toString());
			// Three result shapes are handled. An EXTRA_STREAM list of Uris resolves each Uri to
			// its file path. ClipData from a multiple selection resolves each Uri through the
			// MediaStore DATA column. A single getData Uri uses its path if a file exists there,
			// and otherwise resolves it through MediaStore.
			if (data.hasExtra(Intent.EXTRA_STREAM)) {
				ArrayList<Parcelable> list = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				for (int i = 0; i < list.size(); i++) {
					Uri image = (Uri) list.get(i);
					String path = S.getPathFromUri(image, this);
					// Uri.decode turns escapes back into characters, e.g. "%20" into a space, so
					// the stored path matches the name on disk.
					addwallpaper(Uri.decode(path));
					M.L(path);
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					if (data.getClipData() != null) {
						ClipData clipData = data.getClipData();
						for (int i = 0; i < clipData.getItemCount(); i++) {
							Uri image = clipData.getItemAt(i).getUri();
							M.L("booo", image.toString());
							String[] fnames = {MediaStore.Images.Media.DATA};
							// Only the DATA column is requested; moveToFirst puts the cursor on
							// the first row so getString reads that row's path.
							Cursor cursor = getContentResolver().query(image, fnames, null, null, null);
							if (cursor != null)
								cursor.moveToFirst();
							assert cursor != null;
							int column = cursor.getColumnIndex(fnames[0]);
							String path = cursor.getString(column);
							cursor.close();
							addwallpaper(Uri.decode(path));
						}
					} else {
						Uri image = data.getData();
						if (image != null) {
							String path = image.getPath();
							if (new File(path).exists()) {
								addwallpaper(path);
								M.L(path);
							} else {
								String[] fnames = {MediaStore.Images.Media.DATA};
								Cursor cursor = getContentResolver().query(image, fnames, null, null, null);
								if (cursor != null)
									cursor.moveToFirst();
								assert cursor != null;
								int column = cursor.getColumnIndex(fnames[0]);
								String path1 = cursor.getString(column);
								cursor.close();
								addwallpaper(Uri.decode(path1));
							}
						}
					}
				}
			}
		} else
			Toast.makeText(this, "Image not selected", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int columns;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			columns = 3;
		else
			columns = 5;
		RecyclerView rv = findViewById(R.id.rv);
		// A new GridLayoutManager applies the 3 or 5 column rule after rotation; the adapter and
		// its data are kept.
		rv.setLayoutManager(new GridLayoutManager(this, columns));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// setChecked notifies the change listener when the value differs. In non-live mode that
		// starts or stops the service to match the flag; in live mode no chooser opens, because
		// the ON flag already agrees.
		AppCompatCheckBox start = findViewById(R.id.start);
		if (P.getBoolean(this, "live_than", true))
			start.setChecked(SuvaruKaagithamSevaiVerai.ON);
		else
			start.setChecked(SuvaruKaagithamSevai.ON);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_suvaru_kaagitham, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// action_settings opens SuvaruKaagithamAmaipuKalai; every other item goes to the
		// superclass.
		boolean handled;
		switch (item.getItemId()) {
			case R.id.action_settings:
				startActivity(new Intent(this, SuvaruKaagithamAmaipuKalai.class));
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Shows a name dialog. On Done it appends the name to folders.yog and creates an empty file
	 * with that name. It then sets folder, opens the picker and adds the name to the adapter. The
	 * name is not checked, so a duplicate adds a second line that shares the existing file, and an
	 * IOException skips the picker and leaves the dialog's own dismissal to the button.
	 */
	private void AddFolder() {
		final View view = View.inflate(this, R.layout.dialog_suvaru_kaagitham_paguthi_ser, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NammaDiaAlert)
				.setTitle("Specify a folder name")
				.setView(view)
				.setPositiveButton("Done", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppCompatEditText et = view.findViewById(R.id.paguthi_per);
						try {
							FileUtils.writeStringToFile(new File(getExternalFilesDir(null), "folders.yog"), et.getText().toString() + "\n", true);
							File f = new File(getExternalFilesDir(null), et.getText().toString());
							if (!f.exists())
								f.createNewFile();
							dialog.dismiss();
							folder = et.getText().toString();
							Intent i = new Intent(SuvaruKaagithamActivity.this, PugaiPadamThookuMain.class);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
								i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
							startActivityForResult(i, ENNODA_CODE_DAAWW);
							adapter.add(folder);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	private void whichFolder() {
		try {
			// A one-element array so the anonymous listener can write the choice; it starts at 0,
			// so pressing Add with no row checked picks the first folder, "Default".
			final int[] selected = new int[1];
			// A snapshot of folders.yog; the dialog rows and selected[0] index into this list.
			final List<String> folders = FileUtils.readLines(new File(getExternalFilesDir(null), "folders.yog"));
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NammaDiaAlert)
					.setTitle("Which Folder ?")
					.setPositiveButton("Add", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							folder = folders.get(selected[0]);
							Intent i = new Intent(SuvaruKaagithamActivity.this, PugaiPadamThookuMain.class);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
								i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
							startActivityForResult(i, ENNODA_CODE_DAAWW);
						}
					})
					.setSingleChoiceItems(folders.toArray(new CharSequence[folders.size()]), -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							selected[0] = which;
						}
					});
			AppCompatDialog dialog = builder.create();
			dialog.show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one path line to the current folder's file, then notifyDataSetChanged so the grid
	 * rebinds.
	 */
	private void addwallpaper(String filename) {
		try {
			FileUtils.writeStringToFile(new File(getExternalFilesDir(null), folder), filename + "\n", true);
			adapter.notifyDataSetChanged();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("folder", folder);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the adapter and the data it holds when the activity is destroyed.
		adapter = null;
		System.gc();
	}

	@Override
	public void onMultiClickPugaiPadam(int position) {

	}

	@Override
	public void onMultiClickInitPugaiPadam() {
		// The adapter calls this when multi-select starts; multiGo hides the bar again.
		findViewById(R.id.longclick_app_bar).setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Back first leaves multi-select mode; only a back press outside that mode finishes the
		// activity.
		if (adapter.multiSelect) {
			multiGo();
		} else super.onBackPressed();
	}

	private void multiGo() {
		// Hides the bar, clears the adapter's multiSelect flag and calls dropMulti on the adapter.
		findViewById(R.id.longclick_app_bar).setVisibility(View.GONE);
		adapter.multiSelect = false;
		adapter.dropMulti();
	}

	private void multiclicker() {
		findViewById(R.id.selall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.selAll();
			}
		});
		findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getSelected maps grid position to folder name; the values become the names and
				// the keySet the positions.
				List<String> files = new LinkedList<>(adapter.getSelected().values());
				List<Integer> pos = new LinkedList<>(adapter.getSelected().keySet());
				// With nothing selected, a message is shown; the Default list at 0 is refused.
				if (files.size() == 0)
					M.T(SuvaruKaagithamActivity.this, "No folders selected");
				else if (pos.contains(0))
					M.T(SuvaruKaagithamActivity.this, "This is the default folder, it cannot be deleted");
				else {
					// Highest position first, so the lower positions still name their lists.
					Collections.sort(pos, Collections.<Integer>reverseOrder());
					for (int p : pos) {
						new File(getExternalFilesDir(null), adapter.getSelected().get(p)).delete();
						adapter.removeAt(p);
					}
					sendBroadcast(new Intent("suvarumaatru"));
					multiGo();
				}
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				multiGo();
			}
		});
		findViewById(R.id.default_f).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> files = new LinkedList<>(adapter.getSelected().values());
				List<Integer> pos = new LinkedList<>(adapter.getSelected().keySet());
				if (files.size() == 0)
					M.T(SuvaruKaagithamActivity.this, "No folders selected");
				if (files.size() > 1)
					M.T(SuvaruKaagithamActivity.this, "Please select only one folder to set as default");
				// With exactly one folder selected, its position (its line index in folders.yog)
				// goes to P under "whichFolder". A "suvarumaatru" broadcast is then sent and
				// multi-select ends. Zero or several selected only shows a message.
				if (files.size() == 1) {
					P.save(SuvaruKaagithamActivity.this,"whichFolder",pos.get(0).intValue());
					sendBroadcast(new Intent("suvarumaatru"));
					multiGo();
				}
			}
		});

		findViewById(R.id.rename).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final List<String> files = new LinkedList<>(adapter.getSelected().values());
				List<Integer> pos = new LinkedList<>(adapter.getSelected().keySet());
				if (files.size() == 0)
					M.T(SuvaruKaagithamActivity.this, "No folders selected");
				if (files.size() > 1)
					M.T(SuvaruKaagithamActivity.this, "Please select only one folder to rename");
				if (files.size() == 1) {
					// Position 0 is the "Default" line seeded in onCreate.
					if (pos.get(0) == 0) {
						M.T(SuvaruKaagithamActivity.this, "This is the default folder, it cannot be renamed");
					}else {
						final View view = View.inflate(SuvaruKaagithamActivity.this, R.layout.dialog_suvaru_kaagitham_paguthi_ser, null);
						AlertDialog.Builder builder = new AlertDialog.Builder(SuvaruKaagithamActivity.this, R.style.NammaDiaAlert)
								.setTitle("Specify a folder name")
								.setView(view)
								.setPositiveButton("Done", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										AppCompatEditText et = view.findViewById(R.id.paguthi_per);
										try {
											File fol = new File(getExternalFilesDir(null), "folders.yog");
											List<String> folders = FileUtils.readLines(fol);
											// The folder's path file is moved to the new name
											// first. If moveFile throws, for instance because a
											// file with the new name exists, nothing is renamed
											// and the dialog stays open. Then every line equal to
											// the old name is replaced, folders.yog is deleted and
											// rewritten, and the adapter gets the new list.
											FileUtils.moveFile(new File(getExternalFilesDir(null), files.get(0)), new File(getExternalFilesDir(null), et.getText().toString()));
											Collections.replaceAll(folders, files.get(0), et.getText().toString());
											FileUtils.forceDelete(fol);
											FileUtils.writeLines(fol,folders);
											adapter.changeData(folders);
											multiGo();
											dialog.dismiss();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								})
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});
						builder.create().show();
					}
				}
			}
		});



		findViewById(R.id.selall).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The hint passes the view's tag to M.T with x one and a half widths left of the
				// button and y just below it; a button at x 600, width 48, y 0, height 56 gives x
				// 528 and y 56.
				int x = (int) (v.getX() - (v.getWidth() * 1.5f));
				int y = (int) v.getY() + v.getHeight();
				M.T(SuvaruKaagithamActivity.this, v.getTag(), Gravity.TOP, x, y);
				return true;
			}
		});
		findViewById(R.id.rename).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int x = (int) (v.getX() - (v.getWidth() * 1.5f));
				int y = (int) v.getY() + v.getHeight();
				M.T(SuvaruKaagithamActivity.this, v.getTag(), Gravity.TOP, x, y);
				return true;
			}
		});
		findViewById(R.id.default_f).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int x = (int) (v.getX() - (v.getWidth() * 1.5f));
				int y = (int) v.getY() + v.getHeight();
				M.T(SuvaruKaagithamActivity.this, v.getTag(), Gravity.TOP, x, y);
				return true;
			}
		});
		findViewById(R.id.delete).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int x = (int) (v.getX() - (v.getWidth() * 1.5f));
				int y = (int) v.getY() + v.getHeight();
				M.T(SuvaruKaagithamActivity.this, v.getTag(), Gravity.TOP, x, y);
				return true;
			}
		});
		findViewById(R.id.cancel).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int y = (int) v.getY() + v.getHeight();
				// The cancel button's hint is anchored at the start edge (x 0) instead of relative
				// to the button.
				M.T(SuvaruKaagithamActivity.this, v.getTag(), Gravity.TOP | Gravity.START, 0, y);
				return true;
			}
		});
	}

	/**
	 * Lists the kattaiviral directory and rebuilds a path from each entry's name by replacing
	 * every ";!piri!;" token with "/". An entry is deleted when no file exists at that rebuilt
	 * path.
	 */
	private class CacheRemover extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			File f = new File(getExternalFilesDir(null), "/kattaiviral/");
			// The array from listFiles is copied into a list before the loop deletes entries.
			List<File> fs = new LinkedList<>(Arrays.asList(f.listFiles()));
			for (File file : fs) {
				String name = file.getName();
				File fo = new File(name.replaceAll(";!piri!;", "/"));
				if (!fo.exists())
					file.delete();
			}
			return null;
		}
	}
}
