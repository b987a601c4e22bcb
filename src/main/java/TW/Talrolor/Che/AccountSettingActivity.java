/*
 * Shows a list of Wi-Fi hotspot entries and lets the user connect to, log out of, and edit
 * credentials for each one. The entries come from DataAccessService and are merged with per-entry
 * username, password and SSID values that are saved in shared preferences under keys built from
 * the entry's Che id. Tapping a row opens a five-item menu. Connecting scans for the SSID,
 * replaces any saved configuration for it with an open network, and enables that network. Saving
 * or clearing an account writes to both das and preferences, then rebuilds the list with
 * importDataToList.
 */
package TW.Talrolor.Che;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class AccountSettingActivity extends ListActivity {
	/**
	 * Row source for the list and for every edit; it is built in onCreate before importDataToList
	 * or any click handler can run.
	 */
	DataAccessService das;
	private int position = -1;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// EasyTracker is started here and stopped in onStop, so the analytics session matches the
		// time the activity is visible.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		getListView().setEmptyView(findViewById(R.id.emptyView));
		getListView().setCacheColorHint(Color.TRANSPARENT);
		// A missing extra counts as 0. Only the value 1 shows the two notice toasts, and the same
		// value picks what DataAccessService loads.
		int fee_type_value = getIntent().getIntExtra("fee_type", 0);
		if (fee_type_value == 1) {
			Toast.makeText(this, getString(R.string.notify_price),
					Toast.LENGTH_LONG).show();
			Toast.makeText(this, getString(R.string.notify_close_wifi_after_use),
					Toast.LENGTH_LONG).show();
		}
		das = new DataAccessService(fee_type_value);
		importDataToList();
		getListView().setOnItemClickListener(new MyOnItemClickListener());
	}

	/**
	 * Rebuilds the adapter from scratch each time it is called, so the list shows the latest saved
	 * preferences after every save or clear. Rows are added in das order, which lets a list
	 * position be reused as an index into das.
	 */
	private void importDataToList() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		Vector<WiFiSetting> rowData;
		rowData = das.getRowData();
		int lens = rowData.size();
		for (int x = 0; x < lens; x++) {
			// This is the same preferences file that the edit dialog writes the _username_enc,
			// _password_enc and _ssid keys to.
			SharedPreferences settings = getSharedPreferences("", Context.MODE_PRIVATE);
			rowData.get(x).setItemUsername(
					settings.getString(
							rowData.get(x).getItemCheId() + "_username_enc", ""));
			rowData.get(x).setItemPassword(
					settings.getString(
							rowData.get(x).getItemCheId() + "_password_enc", ""));
			// A saved SSID replaces the default one only if it is non-empty, so clearing the SSID
			// brings back the value das supplied.
			if (settings.getString(rowData.get(x).getItemCheId() + "_ssid", "")
					.length() > 0)
				rowData.get(x).setItemSsid(
						settings.getString(rowData.get(x).getItemCheId()
								+ "_ssid", ""));
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemName", rowData.get(x).getItemName());
			// When no username is saved, the row shows "not set". Two SSID cases replace that
			// text: an SSID equal to Tools.decrypt of the empty string, and one fixed SSID on the
			// entry whose Che id is 14.
			if (rowData.get(x).getItemUsername()
					.compareTo("") == 0) {
				map.put("itemUsername", getString(R.string.account_is_not_set));
				if (rowData.get(x).getItemSsid().equals(Tools.decrypt(""))) {
					map.put("itemUsername", getString(R.string.account_is_dont_set));
				} else if (rowData.get(x).getItemSsid().equals("WIFLY")
						&& rowData.get(x).getItemCheId() == 14) {
					map.put("itemUsername", getString(R.string.account_press_ad));
				}
			} else
				map.put("itemUsername", rowData.get(x).getItemUsername());
			if (rowData.get(x).getItemSsid()
					.compareTo("") == 0) {
				// An empty SSID shows a prompt in its place. That prompt then becomes the ssid
				// that onItemClick reads from this row.
				map.put("itemSsid", getString(R.string.set_your_ssid));
			} else
				map.put("itemSsid", rowData.get(x).getItemSsid());
			listItem.add(map);
		}
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.list_main, new String[] { "itemName", "itemSsid",
						"itemUsername" }, new int[] { R.id.ItemName,
						R.id.ItemSsid, R.id.ItemUsername });

		getListView().setAdapter(listItemAdapter);
	}

	/**
	 * Returns 1 only if enableNetwork reports success. It returns 0 if the SSID is missing from
	 * the scan, if enabling fails, or if an exception is thrown.
	 */
	private int cheConnectSSID(Context context, String ssid) {
		WifiManager w = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		boolean ssidFound = false;
		// startScan does not block, so getScanResults returns the last completed scan. An access
		// point that only just came into range may not be found yet.
		w.startScan();
		List<ScanResult> ssidList = w.getScanResults();
		if (ssidList != null) {
			for (ScanResult s : ssidList) {
				// When one display name is requested and a scan entry with a different broadcast
				// SSID is seen, ssid is rewritten to the broadcast name. The later removal and the
				// new configuration then both use the name the radio actually sees.
				if (s.SSID.compareTo("hinet") == 0
						&& ssid.compareTo("CHT Wi-Fi(HiNet)") == 0) {
					ssidFound = true;
					ssid = "hinet";
				}
				if (s.SSID.compareTo(ssid) == 0) {
					ssidFound = true;
				}
			}
		}
		if (ssidFound == true) {
			List<WifiConfiguration> mWifiConfiguration = w
					.getConfiguredNetworks();
			// Android gives no list while Wi-Fi is still switching on
			if (mWifiConfiguration != null) {
				for (WifiConfiguration i : mWifiConfiguration) {
					// Configured SSIDs are stored in double quotes. For example, a requested
					// "Cafe" matches the stored value "\"Cafe\"". Every matching configuration is
					// removed so that only the open configuration added below remains.
					if (i.SSID.compareTo("\"" + ssid + "\"") == 0) {
						w.removeNetwork(i.networkId);
					}
				}
			}
			WifiConfiguration wc = new WifiConfiguration();
			wc.SSID = "\"" + ssid + "\"";
			// KeyMgmt.NONE makes the new configuration an open network with no key.
			wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wc.status = WifiConfiguration.Status.ENABLED;
			int res;
			try {
				res = w.addNetwork(wc);

				// addNetwork returns -1 on failure, and enableNetwork then returns false, which
				// gives 0. Passing true disables the other configured networks so that the device
				// joins this one.
				boolean b = w.enableNetwork(res, true);
				if (b == true)
					return 1;
				else
					return 0;
			} catch (Exception e) {
				return 0;
			}

		} else {
			Toast.makeText(
					context,
					getString(R.string.no_detection_so_far) + " " + ssid
							+ getString(R.string.signal) + "。",
					Toast.LENGTH_LONG).show();
			return 0;
		}
	}

	public void putStringPref(String key, String value) {
		SharedPreferences settings = getSharedPreferences("CheWiFiSetting", Context.MODE_PRIVATE);
		settings.edit().putString(key, value).commit();
	}

	/**
	 * Returns "1" when the key has never been stored.
	 */
	public String getStringPref(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences("CheWiFiSetting", Context.MODE_PRIVATE);
		return settings.getString(key, "1");
	}

	public void askWiFiOpenDialogAndConnect(final String ssid) {
		final WifiManager wiFiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (wiFiManager.isWifiEnabled()) {
			// goSSID is saved to CheWiFiSetting before connecting, which records the SSID this
			// activity is trying to join.
			putStringPref("goSSID", ssid);
			Toast.makeText(AccountSettingActivity.this,
					getString(R.string.start_to_login) + " " + ssid,
					Toast.LENGTH_SHORT).show();
			cheConnectSSID(getApplicationContext(), ssid);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					AccountSettingActivity.this);
			builder.setTitle(getString(R.string.ask_setting));
			builder.setMessage(getString(R.string.ask_wifi_is_open));
			builder.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// setWifiEnabled only begins switching the radio on, so the connect
							// attempt that follows may run while the radio is still starting.
							wiFiManager.setWifiEnabled(true);
							putStringPref("goSSID", ssid);
							Toast.makeText(
									AccountSettingActivity.this,
									getString(R.string.start_to_login) + ssid,
									Toast.LENGTH_SHORT).show();
							cheConnectSSID(
									getApplicationContext(), ssid);
						}
					});
			builder.setNeutralButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();
		}
	}

	private class MyOnItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row map is one of those built in importDataToList. Its itemSsid may be the "set
			// your SSID" prompt instead of a real SSID.
			HashMap<?, ?> itemMap = (HashMap<?, ?>) parent
					.getItemAtPosition(position);
			final String ssid = itemMap.get("itemSsid").toString();
			CharSequence[] clickitems = {
					getString(R.string.connection_login),
					getString(R.string.connection_logout),
					getString(R.string.edit_account),
					getString(R.string.offical_website),
					getString(R.string.cloase_window) };
			AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(
					view.getContext());
			mDialogBuilder.setTitle(ssid + " " + getString(R.string.menu));
			// The list position is passed as itemid and later indexes das.getRowData() and the das
			// *ById methods. This depends on the list keeping das order.
			mDialogBuilder.setItems(clickitems, new itemslistener(position,
					ssid));
			mDialogBuilder.show();
		}

		private class itemslistener implements
				DialogInterface.OnClickListener {
			private String ssid;
			private int itemid;
			/**
			 * Set only when the password field is hidden, so that the save check accepts an empty
			 * password. It is a field of this listener, and a new listener is made each time the
			 * menu opens.
			 */
			protected boolean no_need_check_passwd = false;

			public itemslistener(int itemid, String choiceSsid) {
				ssid = choiceSsid;
				this.itemid = itemid;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The value of which follows the order of clickitems: 0 login, 1 logout, 2 edit, 3
				// website, 4 close.
				if (which == 0) {
					askWiFiOpenDialogAndConnect(ssid);
				} else if (which == 1) {
					String url_str = das.getRowData().get(itemid)
							.getItemLogOffURL();
					// For the entry at position 7, the logout URL is taken from the
					// tainan_sid_logout preference in CheWiFiSetting instead of das. That
					// preference's default is "1".
					if (itemid == 7) {
						String tainan_sid_logout = getStringPref(
								getApplicationContext(), "tainan_sid_logout");
						url_str = "" + tainan_sid_logout;
					}
					Uri uri = Uri.parse(url_str);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(it);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(AccountSettingActivity.this,
								getString(R.string.cannot_open_url) + url_str,
								Toast.LENGTH_LONG).show();
					}
				} else if (which == 2) {
					// Editing is refused for the SSID equal to Tools.decrypt of the empty string,
					// and for one fixed SSID at position 0. Those entries get a toast instead.
					if (!ssid.equals(Tools.decrypt(""))
							&& !(ssid.equals("WIFLY") && itemid == 0)) {
						enterAccountInfo(itemid, ssid);
					} else {
						Toast.makeText(
								AccountSettingActivity.this,
								ssid + " " + getString(R.string.account_is_dont_set),
								Toast.LENGTH_LONG).show();
					}
				} else if (which == 3) {
					String url_str = das.getRowData().get(itemid)
							.getItemIntroduceUrl();
					Uri uri = Uri.parse(url_str);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				} else if (which == 4) {
					dialog.cancel();
				}
			}

			/**
			 * Reloads the list first and then opens a dialog prefilled from das. The password is
			 * shown decrypted. The SSID field is visible only for entries whose login type is 2.
			 */
			private void enterAccountInfo(final int itemid, final String ssid) {
				importDataToList();
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.account_layout,
						(ViewGroup) findViewById(R.layout.account_layout));
				AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(
						AccountSettingActivity.this);
				final EditText UsernameET = (EditText) layout
						.findViewById(R.id.accountUsername);
				final EditText PasswordET = (EditText) layout
						.findViewById(R.id.accountPassword);
				final EditText SsidET = (EditText) layout
						.findViewById(R.id.accountSSID);
				final TextView DescriptionSsidTV = (TextView) layout
						.findViewById(R.id.textViewSSID);
				UsernameET.setText(das.getUsernameById(itemid));
				PasswordET.setText(Tools.decrypt(das
						.getPasswordById(itemid)));
				SsidET.setText(das.getSsidById(itemid));
				if (das.getLoginTypeById(itemid) != 2) {
					SsidET.setVisibility(View.GONE);
					DescriptionSsidTV.setVisibility(View.GONE);
				}
				if (ssid.equals(Tools.decrypt("")) || ssid.equals("Ikari Coffee")) {
					PasswordET.setVisibility(View.GONE);
					no_need_check_passwd = true;
				}
				mDialogBuilder.setTitle(getString(R.string.edit_account) + " "
						+ ssid);
				mDialogBuilder.setView(layout);
				mDialogBuilder.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								String Username = UsernameET.getText()
										.toString();
								String Password = PasswordET.getText()
										.toString();
								String Ssidname = SsidET.getText().toString();
								// A save needs a username of at least 4 characters, a password of
								// at least 4 unless no_need_check_passwd is set, and a non-empty
								// SSID. If it succeeds, das and the three preference keys are
								// updated together, and the password is stored in the form
								// returned by Tools.encrypt.
								if (Username.length() >= 4
										&& (Password.length() >= 4 || no_need_check_passwd) 
										&& Ssidname.length()>0) {
									das.setUsernameById(itemid, Username);
									das.setPasswordById(itemid, Password);
									das.setSsidById(itemid, Ssidname);
									SharedPreferences settings = getSharedPreferences(
											"", Context.MODE_PRIVATE);
									settings.edit()
											.putString(
													das.getItemCheIdById(itemid)
															+ "_username_enc",
													Username)
											.putString(
													das.getItemCheIdById(itemid)
															+ "_password_enc",
													Tools.encrypt(Password))
											.putString(
													das.getItemCheIdById(itemid)
															+ "_ssid", Ssidname)
											.commit();
									importDataToList();
								} else {
									// The empty-SSID check comes first. After that, a field that
									// is long enough is still saved on its own. For example,
									// username "abc" with password "secret" saves only the
									// password, shows the short-account toast, and then reopens
									// the dialog.
									if(Ssidname.length() <= 0) {
										Toast.makeText(
												getApplicationContext(),
												ssid + getString(R.string.ssid_cannot_empty),
												Toast.LENGTH_LONG).show();

									} else if (Username.length() < 4
											&& Password.length() < 4) {
										Toast.makeText(
												getApplicationContext(),
												ssid
														+ getString(R.string.account_pw_is_too_short),
												Toast.LENGTH_LONG).show();
									} else if (Username.length() < 4) {
										das.setPasswordById(itemid, Password);
										SharedPreferences settings = getSharedPreferences(
												"", Context.MODE_PRIVATE);
										settings.edit()
												.putString(
														das.getItemCheIdById(itemid)
																+ "_password_enc",
														Tools.encrypt(Password)).commit();
										Toast.makeText(
												getApplicationContext(),
												ssid
														+ getString(R.string.account_is_too_short),
												Toast.LENGTH_LONG).show();
									} else if (Password.length() < 4) {
										das.setUsernameById(itemid, Username);
										SharedPreferences settings = getSharedPreferences(
												"", Context.MODE_PRIVATE);
										settings.edit()
												.putString(
														das.getItemCheIdById(itemid)
																+ "_username_enc",
														Username).commit();
										Toast.makeText(
												getApplicationContext(),
												ssid
														+ getString(R.string.pw_is_too_short),
												Toast.LENGTH_LONG).show();
									}
									// Reopening the dialog after any rejected save lets the user
									// try again with the fields loaded from das again.
									enterAccountInfo(itemid, ssid);
								}
							}
						});
				mDialogBuilder.setNegativeButton(
						getString(R.string.clear_account_setting),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								das.setUsernameById(itemid, "");
								das.setPasswordById(itemid, "");
								SharedPreferences settings = getSharedPreferences(
										"", Context.MODE_PRIVATE);
								// The SSID is cleared only for entries with login type 2, because
								// those are the only ones whose SSID field was shown. Other
								// entries keep their saved SSID key.
								if (das.getLoginTypeById(itemid) == 2) {
									das.setSsidById(itemid, "");
									settings.edit()
											.putString(
													das.getItemCheIdById(itemid)
															+ "_username_enc",
													"")
											.putString(
													das.getItemCheIdById(itemid)
															+ "_password_enc",
													"")
											.putString(
													das.getItemCheIdById(itemid)
															+ "_ssid", "")
											.commit();
								} else {
									settings.edit()
											.putString(
													das.getItemCheIdById(itemid)
															+ "_username_enc",
													"")
											.putString(
													das.getItemCheIdById(itemid)
															+ "_password_enc",
													"").commit();
								}
								importDataToList();
							}
						});
				mDialogBuilder.show();
			}
		}
	}
}
