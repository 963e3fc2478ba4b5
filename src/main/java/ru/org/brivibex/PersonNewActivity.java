/*
 * An Android form for entering a new person. The user fills in the name, gender, dates, places and
 * contact fields, picks father, mother and spouse names from the people already in
 * GeneralValues.listMans, and can attach a photo. Save returns every value as Intent extras with
 * RESULT_OK, and Cancel returns RESULT_CANCELED. Views and form state live in static fields, so
 * the static date listeners and display helpers can only work after onCreate has bound them.
 * Spouses are kept as three index-aligned lists (name, wedding date, wedding place), with iSpouse
 * and isDel controlling when the two edit fields are written back. Photos come back through
 * onActivityResult into bmp and three flags, and SaveInformation writes bmp as a JPEG named after
 * the person.
 */
package ru.org.brivibex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PersonNewActivity extends Activity {
	/**
	 * Set while a picked or captured photo is on screen. The minus button acts only when this is
	 * true, and it is cleared when a pick fails or the photo is deleted.
	 */
	protected static boolean isFoto;
	/**
	 * Set when a photo was obtained on this screen. SaveInformation writes bmp to disk when this
	 * or isFoto is set and isDelFoto is clear.
	 */
	protected static boolean isNewFoto;
	/**
	 * Set by the delete dialog and cleared by every successful pick or capture. While it is set,
	 * saving does not write a photo file.
	 */
	protected static boolean isDelFoto;
	private static ImageView mFoto;
	/**
	 * The unrounded bitmap that is shown and, on save, compressed to JPEG. It starts as the empty
	 * drawable, so a save with no photo flags set never writes it.
	 */
	protected static Bitmap bmp;
	/**
	 * Rebuilt from GeneralValues.fotoPath, the current name text and ".jpg" right before each
	 * delete or save. It therefore follows the name as it stands at that moment, not as it was
	 * when the photo was picked.
	 */
	private static String imageFileName;

	private AdView adView;
	private static Button btnSave;
	private static Button btnCancel;
	private static ImageButton imgbtnBirth, imgbtnDeath,
			imgbtnWeddi, iconBtnPlus, iconBtnMinus, fatherBtnPlus,
			fatherBtnMinus, motherBtnPlus, motherBtnMinus, spouseBtnPlus,
			spouseBtnMinus, buttonFIO, buttonPlaceb, buttonPlacew, buttonPlacel,
			buttonPlaced, buttonCall, buttonEmail, buttonPlacet;
	private static EditText mBirth, mDeath, mMans, mWeddin,
			mPlaceb, mPlacew, mPlacel, mPlaced, mNati, mOccu,
			mCall, mEmail, mPlacet, mEducat, mRelig;
	private static Spinner mGender, mFather, mMother, mSpouse;
	
	/**
	 * An opaque value exchanged with FIOActivity under the "familys" extra and passed through
	 * unchanged in the save result.
	 */
	protected static String mFamilys;
	/**
	 * Index into aSpouse, aWeddin and aPlacew of the spouse whose wedding date and place are
	 * currently in mWeddin and mPlacew. It starts at -1 while the list is empty.
	 */
	protected static int iSpouse;
	/**
	 * A one-shot flag: when set, the next spouse selection skips writing the edit fields back at
	 * iSpouse.
	 */
	protected static boolean isDel;
	/**
	 * A sorted copy of all known names, offered when choosing a spouse.
	 */
	private static ArrayList<String> aMans;
	/**
	 * Names whose gender entry equals the male or female resource string. They are offered when
	 * choosing a father or mother respectively.
	 */
	private static ArrayList<String> aMale;
	private static ArrayList<String> aFemale;
	private static ArrayList<String> aFather;
	private static ArrayList<String> aMother;
	/**
	 * These three lists always have equal length, and index i in each describes the same spouse.
	 * SubPlusPerson appends to all three and MinusSpouse removes from all three at the same index.
	 */
	protected static ArrayList<String> aSpouse;
	protected static ArrayList<String> aWeddin;
	protected static ArrayList<String> aPlacew;
	private static Resources resources;
	/**
	 * The window's decor view, recoloured when the gender selection changes.
	 */
	private static View view;

	private static Calendar minCal, maxCal;
	private static Date dateBirth, dateDeath, dateWeddi;
	/**
	 * Picker date parts. The month is zero-based, as DatePicker reports it. They are filled by
	 * onCreateDialog and by the date listeners, then read by the update*Display helpers.
	 */
	private static int mBirthYear, mBirthMonth, mBirthDay;
	private static int mDeathYear, mDeathMonth, mDeathDay;
	private static int mWeddiYear, mWeddiMonth, mWeddiDay;

	private static String sGender, sFather, sMother, sSpouse;
	
	/**
	 * Placeholder labels, replaced in onCreate by R.array.genders before MyAdapter reads them.
	 * MyAdapter indexes this array and imagesGender by the same position.
	 */
	String[] textGender = {
			"none", 
			"Male",
			"Female" 
	};

	/**
	 * Icon per gender position. Position 0 holds 0, and getCustomView hides the icon for that
	 * position.
	 */
	Integer[] imagesGender = {
			0,
			R.drawable.male,
			R.drawable.female 
	};
			
	/**
	 * Binds every view into the static fields, installs input filters, builds the sorted name
	 * lists and attaches all listeners. It ends by adding a banner ad. Everything else on this
	 * screen assumes these fields are set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_new);

		setTitle(getResources().getString(R.string.title_add));

		minCal = new GregorianCalendar(1, 0, 1);
		maxCal = new GregorianCalendar(9999, 11, 1);

		btnSave = findViewById(R.id.button_save);
		btnCancel = findViewById(R.id.button_cancel);
		imgbtnBirth = findViewById(R.id.button_birth);
		imgbtnWeddi = findViewById(R.id.button_wedding);
		imgbtnDeath = findViewById(R.id.button_death);
		iconBtnPlus = findViewById(R.id.icon_plus);
		iconBtnMinus = findViewById(R.id.icon_minus);
		fatherBtnPlus = findViewById(R.id.father_plus);
		fatherBtnMinus = findViewById(R.id.father_minus);
		motherBtnPlus = findViewById(R.id.mother_plus);
		motherBtnMinus = findViewById(R.id.mother_minus);
		spouseBtnPlus = findViewById(R.id.spouse_plus);
		spouseBtnMinus = findViewById(R.id.spouse_minus);
		buttonFIO = findViewById(R.id.button_fio);
		buttonPlaceb = findViewById(R.id.button_placeb);
		buttonPlacew = findViewById(R.id.button_placew);
		buttonPlacel = findViewById(R.id.button_placel);
		buttonPlaced = findViewById(R.id.button_placed);
		buttonCall = findViewById(R.id.button_call);
		buttonEmail = findViewById(R.id.button_email);
		buttonPlacet = findViewById(R.id.button_placet);

		btnSave.setText(R.string.menu_save);
		btnCancel.setText(R.string.menu_cancel);

		mFoto = findViewById(R.id.imageView1);
		mBirth = findViewById(R.id.edit_birth);
		// The three date fields share DateInputFilter, the name field gets MansInputFilter, and
		// every other free-text field gets DataInputFilter.
		mBirth.setFilters(new InputFilter[] { new DateInputFilter() });

		mDeath = findViewById(R.id.edit_death);
		mDeath.setFilters(new InputFilter[] { new DateInputFilter() });

		mWeddin = findViewById(R.id.edit_wedding);
		mWeddin.setFilters(new InputFilter[] { new DateInputFilter() });

		mMans = findViewById(R.id.edit_mans);
		mMans.setFilters(new InputFilter[] { new MansInputFilter() });
		mMans.setInputType(InputType.TYPE_CLASS_TEXT);

		mGender = findViewById(R.id.edit_gender);
		mFather = findViewById(R.id.edit_father);
		mMother = findViewById(R.id.edit_mother);
		mSpouse = findViewById(R.id.edit_spouse);

		mPlaceb = findViewById(R.id.edit_placeb);
		mPlaceb.setFilters(new InputFilter[] { new DataInputFilter() });
		mPlaceb.setInputType(InputType.TYPE_CLASS_TEXT);

		mPlaced = findViewById(R.id.edit_placed);
		mPlaced.setFilters(new InputFilter[] { new DataInputFilter() });
		mPlaced.setInputType(InputType.TYPE_CLASS_TEXT);

		mPlacew = findViewById(R.id.edit_placew);
		mPlacew.setFilters(new InputFilter[] { new DataInputFilter() });
		mPlacew.setInputType(InputType.TYPE_CLASS_TEXT);

		mNati = findViewById(R.id.edit_nati);
		mNati.setFilters(new InputFilter[] { new DataInputFilter() });
		mNati.setInputType(InputType.TYPE_CLASS_TEXT);

		mOccu = findViewById(R.id.edit_occu);
		mOccu.setFilters(new InputFilter[] { new DataInputFilter() });
		mOccu.setInputType(InputType.TYPE_CLASS_TEXT);

		mPlacel = findViewById(R.id.edit_placel);
		mPlacel.setFilters(new InputFilter[] { new DataInputFilter() });
		mPlacel.setInputType(InputType.TYPE_CLASS_TEXT);

		mCall = findViewById(R.id.edit_call);
		mCall.setFilters(new InputFilter[] { new DataInputFilter() });
		mCall.setInputType(InputType.TYPE_CLASS_TEXT);

		mEmail = findViewById(R.id.edit_email);
		mEmail.setFilters(new InputFilter[] { new DataInputFilter() });
		mEmail.setInputType(InputType.TYPE_CLASS_TEXT);

		mPlacet = findViewById(R.id.edit_placet);
		mPlacet.setFilters(new InputFilter[] { new DataInputFilter() });
		mPlacet.setInputType(InputType.TYPE_CLASS_TEXT);

		mEducat = findViewById(R.id.edit_educ);
		mEducat.setFilters(new InputFilter[] { new DataInputFilter() });
		mEducat.setInputType(InputType.TYPE_CLASS_TEXT);

		mRelig = findViewById(R.id.edit_reli);
		mRelig.setFilters(new InputFilter[] { new DataInputFilter() });
		mRelig.setInputType(InputType.TYPE_CLASS_TEXT);

		mFamilys = "";  

		// Copying means SortMans reorders only this screen's list, not GeneralValues.listMans.
		aMans = new ArrayList<>(GeneralValues.listMans);
		SortMans();

		aMale = new ArrayList<>();
		aFemale = new ArrayList<>();

		// Treats listGender as parallel to listMans: entry i of each describes the same person,
		// and listGender.get(i) throws if that list is shorter. A name whose gender matches
		// neither string goes only into aMans.
		for (int i = 0; i < GeneralValues.listMans.size(); i++) {
			if (getResources().getString(R.string.gender_male)
					.equals(GeneralValues.listGender.get(i))) {
				aMale.add(GeneralValues.listMans.get(i));
			}
			if (getResources().getString(R.string.gender_female)
					.equals(GeneralValues.listGender.get(i))) {
				aFemale.add(GeneralValues.listMans.get(i));
			}
		}

		// Both subsets are sorted after filling, so their order is independent of the source
		// order.
		SortMale();
		SortFemale();

		// The launching Intent must carry extras. getExtras returns null otherwise, and the next
		// line would throw.
		Bundle extras = getIntent().getExtras();

		sGender = extras.getString("gender");
		// mGender array
		textGender = getResources().getStringArray(R.array.genders);
		// set custom adapter
		mGender.setAdapter(new MyAdapter(this, R.layout.custom, textGender));

		// Stored in static fields so the anonymous listener below can reach them. Its own
		// parameter named view shadows the field, which is why the field is written as
		// PersonNewActivity.view.
		resources = getResources();
        view = getWindow().getDecorView();
        
		mGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 1 gives the father colour and 2 the mother colour. Position 0 or any
				// other position falls back to the neutral person_gender colour.
				if (position == 1) {
		            PersonNewActivity.view.setBackgroundColor(resources.getColor(R.color.person_father));
				} else if (position == 2) {
		            PersonNewActivity.view.setBackgroundColor(resources.getColor(R.color.person_mother));
				} else {
			        PersonNewActivity.view.setBackgroundColor(resources.getColor(R.color.person_gender));
				}
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
	        }
		});
		

		sFather = extras.getString("father");
		aFather = new ArrayList<>();
		// The parent spinners start empty. Entries are added only through SubPlusFather and
		// SubPlusMother after a choice in the chooser dialog.
		ArrayAdapter<String> arrayAdapter_Father = new ArrayAdapter<>(this,
				R.layout.custom_spinner, aFather);
		arrayAdapter_Father
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mFather.setAdapter(arrayAdapter_Father);

		sMother = extras.getString("mother");
		aMother = new ArrayList<>();
		ArrayAdapter<String> arrayAdapter_Mother = new ArrayAdapter<>(
				this, R.layout.custom_spinner, aMother);
		arrayAdapter_Mother
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMother.setAdapter(arrayAdapter_Mother);

		sSpouse = extras.getString("spouse");
		aSpouse = new ArrayList<>();
		aWeddin = new ArrayList<>();
		aPlacew = new ArrayList<>();
		ArrayAdapter<String> arrayAdapter_Spouse = new ArrayAdapter<>(this,
				R.layout.custom_spinner, aSpouse);
		arrayAdapter_Spouse
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpouse.setAdapter(arrayAdapter_Spouse);

		// With an empty adapter, getSelectedItemPosition returns AdapterView.INVALID_POSITION
		// (-1), so iSpouse starts at -1.
		iSpouse = mSpouse.getSelectedItemPosition();
		mSpouse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				if (aSpouse.size() > 0) {
					// isDel is set whenever the spouse list has changed, either by adding the first
					// entry or by removing one. At that point iSpouse may be -1 or may point at a
					// shifted slot, so the write-back is skipped once. Example: adding the first
					// spouse to an empty list leaves iSpouse at -1, and aWeddin.set(-1, ...) would
					// throw.
					if (isDel) {
						isDel = false;
					} else {
						// Saves the edits for the spouse shown until now before loading the newly
						// selected one. For example, switching from index 0 to 1 stores the field
						// text into slot 0, then shows slot 1's stored date and place.
						aWeddin.set(iSpouse, mWeddin.getText().toString());
						aPlacew.set(iSpouse, mPlacew.getText().toString());
					}
					mWeddin.setText(aWeddin.get(position));
					mPlacew.setText(aPlacew.get(position));

					iSpouse = position;
				} else {
					// With no spouses the wedding fields have no slot to belong to, so they are
					// simply cleared.
					mWeddin.setText("");
					mPlacew.setText("");
				}

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		if (aSpouse.size() > 0) {
			mWeddin.setText(aWeddin.get(mSpouse.getSelectedItemPosition()));
			mPlacew.setText(aPlacew.get(mSpouse.getSelectedItemPosition()));
		} else {
			mWeddin.setText("");
			mPlacew.setText("");
		}

		// Reset after the listeners are attached, so the first real spouse selection starts from a
		// known state.
		isDel = false;
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.person_gender));
        
		imageFileName = "";
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.empty);
		// The initial picture is the empty drawable with a white rounded border.
		mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.WHITE, 10));
		isNewFoto = false;
		isDelFoto = false;
		isFoto = false;
		mFoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Photo actions require a non-blank name, because the photo file path used on save
				// and delete is built from that name.
				if (mMans.getText().toString().trim().length() > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							PersonNewActivity.this);
					builder.setTitle(getResources().getString(
							R.string.select_action));
					final String[] items = {
							getResources().getString(
									R.string.select_photo_from_gallery),
							getResources().getString(
									R.string.select_photo_file_browser),
							getResources().getString(
									R.string.capture_photo_from_camera) };
					builder.setItems(items, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							// The index of the tapped item matches the order of the items array: 0
							// gallery, 1 file browser, 2 camera.
							switch (which) {
							case 0:
								choosePhotoFromGallary();
								break;
							case 1:
								takePhotoFromBrowser();
								break;
							case 2:
								takePhotoFromCamera();
								break;
							}
						}
					});
					builder.show();
				}
			}
		});

		// Offers the same three-item photo menu as tapping the image, under the same
		// non-blank-name rule.
		iconBtnPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mMans.getText().toString().trim().length() > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							PersonNewActivity.this);
					builder.setTitle(getResources().getString(
							R.string.select_action));
					final String[] items = {
							getResources().getString(
									R.string.select_photo_from_gallery),
							getResources().getString(
									R.string.select_photo_file_browser),
							getResources().getString(
									R.string.capture_photo_from_camera) };
					builder.setItems(items, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							switch (which) {
							case 0:
								choosePhotoFromGallary();
								break;
							case 1:
								takePhotoFromBrowser();
								break;
							case 2:
								takePhotoFromCamera();
								break;
							}
						}
					});
					builder.show();
				}
			}
		});

		iconBtnMinus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Does nothing unless a photo is currently shown. The No button just cancels the
				// dialog.
				if (isFoto) {
					AlertDialog.Builder builder = new AlertDialog.Builder(PersonNewActivity.this);
					builder.setMessage(getResources().getString(R.string.msg_del_foto)
							+ mMans.getText().toString());
					builder.setPositiveButton(getResources().getString(R.string.menu_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									// Builds the same path as SaveInformation. The state flags
									// and the displayed image are reset whether or not a file
									// existed there.
									PersonNewActivity.imageFileName = GeneralValues.fotoPath
											+ mMans.getText().toString() + ".jpg";
									
									// The toast is shown before the delete is attempted. The
									// delete's boolean result is not checked, so the message
									// appears either way.
									toast(getResources().getString(
											R.string.msg_deld_foto)
											+ mMans.getText().toString());

									File fileFoto = new File(
											PersonNewActivity.imageFileName);

									if (fileFoto.exists()) {
										fileFoto.delete();
									}
									// After the reset, saving writes no photo file until a new
									// photo is picked.
									isNewFoto = false;
									isDelFoto = true;
									isFoto = false;
									// Сброс фото на значение по умолчанию
									bmp = BitmapFactory
											.decodeResource(getResources(),
													R.drawable.empty);
									// A non-blank death field selects a 256x256 image with a black
									// border. Otherwise the border colour follows the gender
									// position, as in the window background listener. The same
									// rule is repeated in every branch of onActivityResult.
									if (mDeath.getText().toString().trim()
											.length() > 0) {
										bmp = GeneralImage.getResizedBitmap(bmp, 256, 256);											
										mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.BLACK, 7));
									} else {
										if (mGender.getSelectedItemPosition() == 1) {
											// male
											mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_father), 1));
										} else if (mGender.getSelectedItemPosition() == 2) {
											// female
											mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_mother), 1));
										} else  {
											// none
											mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.WHITE, 1));
										}
									}
								}
							});
					builder.setNegativeButton(getResources().getString(R.string.menu_no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					builder.setCancelable(false);
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});

		// Activity.showDialog creates each dialog id once through onCreateDialog and then reuses
		// it. Later taps show the earlier dialog instead of re-reading the field text.
		imgbtnBirth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(GeneralConst.DATE_BIRTH_ID);
			}
		});

		imgbtnDeath.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(GeneralConst.DATE_DEATH_ID);
			}
		});

		imgbtnWeddi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(GeneralConst.DATE_WEDDI_ID);
			}
		});

		// A blank or whitespace-only name makes Save do nothing, with no message shown.
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mMans.getText().toString().trim().length() > 0) {
					SaveInformation();
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// selectFMS is a shared value that both PlusPerson and OnReadyListener read. It must be
		// set before PlusPerson so the chooser lists and the callback target the same relation.
		fatherBtnPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GeneralValues.selectFMS = GeneralConst.fldFAT;
				PlusPerson();
			}
		});

		fatherBtnMinus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GeneralValues.selectFMS = GeneralConst.fldFAT;
				MinusFather();
			}
		});

		motherBtnPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GeneralValues.selectFMS = GeneralConst.fldMOT;
				PlusPerson();
			}
		});

		motherBtnMinus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GeneralValues.selectFMS = GeneralConst.fldMOT;
				MinusMother();
			}
		});

		spouseBtnPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GeneralValues.selectFMS = GeneralConst.fldSPO;
				PlusPerson();
			}
		});

		spouseBtnMinus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GeneralValues.selectFMS = GeneralConst.fldSPO;
				MinusSpouse();
			}
		});
		
		// Sends the current name and mFamilys to FIOActivity. The IDM_FIO branch of
		// onActivityResult writes both returned values back.
		buttonFIO.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("fio", mMans.getText().toString());
				intent.putExtra("familys", mFamilys);
				intent.setClass(PersonNewActivity.this, FIOActivity.class);
				startActivityForResult(intent, GeneralConst.IDM_FIO);
			}
		});

	    // The caseplace extra tells MapViewActivity which field is being edited. onActivityResult
	    // switches on the returned caseplace to decide which field receives locationmap.
	    buttonPlaceb.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	    		Intent intent = new Intent();
	    		intent.putExtra("caseplace", GeneralConst.CASE_PLACEB);
	    		intent.putExtra("locationmap", mPlaceb.getText().toString());
	    		intent.setClass(PersonNewActivity.this, MapViewActivity.class);
	    		startActivityForResult(intent, GeneralConst.IDM_MAPS);
	        }
	    });
	    
	    buttonPlacew.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	    		Intent intent = new Intent();
	    		intent.putExtra("caseplace", GeneralConst.CASE_PLACEW);
	    		intent.putExtra("locationmap", mPlacew.getText().toString());
	    		intent.setClass(PersonNewActivity.this, MapViewActivity.class);
	    		startActivityForResult(intent, GeneralConst.IDM_MAPS);
	        }
	    });
	    
	    buttonPlacel.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	    		Intent intent = new Intent();
	    		intent.putExtra("caseplace", GeneralConst.CASE_PLACEL);
	    		intent.putExtra("locationmap", mPlacel.getText().toString());
	    		intent.setClass(PersonNewActivity.this, MapViewActivity.class);
	    		startActivityForResult(intent, GeneralConst.IDM_MAPS);
	        }
	    });
	    
	    buttonPlaced.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	    		Intent intent = new Intent();
	    		intent.putExtra("caseplace", GeneralConst.CASE_PLACED);
	    		intent.putExtra("locationmap", mPlaced.getText().toString());
	    		intent.setClass(PersonNewActivity.this, MapViewActivity.class);
	    		startActivityForResult(intent, GeneralConst.IDM_MAPS);
	        }
	    });
	    
	    buttonCall.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	if (mCall.getText().toString().length() > 0) {
	        		// ACTION_DIAL opens the dialer with the number filled in and does not place
	        		// the call itself.
	        		Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mCall.getText().toString()));
	        		startActivity(callIntent);
	        	} else {
	    			toast(getResources().getString(R.string.msg_enter) + " " + getResources().getString(R.string.field_call));
	    		}
	        }
	    });
	    
	    buttonEmail.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	if (mEmail.getText().toString().length() > 0) {
	                Intent intent=new Intent(Intent.ACTION_SEND);
	                String[] recipients={mEmail.getText().toString()};
	                intent.putExtra(Intent.EXTRA_EMAIL, recipients);
	                // The message/rfc822 type limits the chooser to apps that handle e-mail
	                // messages.
	                intent.setType("message/rfc822");
	                startActivity(Intent.createChooser(intent, "Send email with"));
	        	} else {
	    			toast(getResources().getString(R.string.msg_enter) + " " + getResources().getString(R.string.field_email));
	    		}
	        }
	    });

	    buttonPlacet.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Intent intent = new Intent();
	    		intent.putExtra("caseplace", GeneralConst.CASE_PLACET);
	    		intent.putExtra("locationmap", mPlacet.getText().toString());
	    		intent.setClass(PersonNewActivity.this, MapViewActivity.class);
	    		startActivityForResult(intent, GeneralConst.IDM_MAPS);
	        }
	    });
	    
	    // Create the adView.
	    adView = new AdView(this);
	    // The ad unit id comes from a string resource. The banner is appended as the last child of
	    // the linearLayout container.
	    adView.setAdSize(AdSize.BANNER);
	    adView.setAdUnitId(this.getResources().getString(R.string.admob_publisher_id));
	    // Add the AdView to the layout.
	    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
	    linearLayout.addView(adView);
		
	    // Create an ad request.
	    AdRequest adRequest = new AdRequest.Builder().build();
	    // Start loading the ad.
	    adView.loadAd(adRequest);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The null checks cover lifecycle calls that arrive before onCreate has created the
		// banner.
		if (adView !=null) {
			adView.resume();
		}
	}

	@Override
	public void onPause() {
		if (adView !=null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (adView !=null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	private void choosePhotoFromGallary() {
		// The picked image comes back as a content Uri and is handled in the IDM_GALERY branch.
		Intent galleryIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(galleryIntent, GeneralConst.IDM_GALERY);
	}

	private void takePhotoFromBrowser() {
		final String mask[] = { "jpg", "jpeg", "png", "JPG", "JPEG", "PNG" };

		Intent intent = new Intent();
		// FileBrowser is given a file-type code, the extension mask and a start directory. The
		// chosen path comes back in the "file" extra, handled under IDM_OPEN.
		intent.putExtra("type", 1);
		intent.putExtra("mask", mask); // file mask
		intent.putExtra("path", GeneralValues.dlgPath); // path
		intent.putExtra("temp", "");
		intent.setClass(this, FileBrowser.class);
		startActivityForResult(intent, GeneralConst.IDM_OPEN);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    // Only reports the user's answer with a toast and does not restart the camera.
	    if (requestCode == MY_CAMERA_REQUEST_CODE) {
	        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show();
	        } else {
	            Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
	        }
	    }
	}	

	private static final int MY_CAMERA_REQUEST_CODE = 100;	
	private void takePhotoFromCamera() {
	    // On API 23 and later the camera permission is requested if missing, but the capture
	    // intent below is started right away without waiting for the answer.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
	             requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
	        }
	    }
	    
		// With no EXTRA_OUTPUT given, the camera app returns only a small bitmap in the "data"
		// extra, which the IDM_CAMERA branch reads.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, GeneralConst.IDM_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, including a cancel, leaves the form unchanged.
		if (resultCode == RESULT_OK) {
			String path = null;
			// 1 is ExifInterface.ORIENTATION_NORMAL, so a gallery image with unreadable or missing
			// EXIF data is not rotated.
			int orientation = 1;
			Bundle extras = data.getExtras();
			switch (requestCode) {
			case GeneralConst.IDM_OPEN:
				path = extras.getString("file");
				File f = new File(path);
				// A path that no longer exists falls back to the empty drawable and clears isFoto.
				// isNewFoto and isDelFoto stay as they were.
				if (f.exists()) {
					bmp = GeneralImage.getResizedBitmap(path, 128, 128, 1);
					isNewFoto = true;
					isDelFoto = false;
					isFoto = true;
				} else {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.empty);
					isFoto = false;
				}
				if (mDeath.getText().toString().trim().length() > 0) {
					bmp = GeneralImage.getResizedBitmap(bmp, 256, 256);
					mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.BLACK, 7));
				} else {
					if (mGender.getSelectedItemPosition() == 1) {
						// male
						mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_father), 1));
					} else if (mGender.getSelectedItemPosition() == 2) {
						// female
						mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_mother), 1));
					} else  {
						// none
						mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.WHITE, 1));
					}
				}
				break;
			case GeneralConst.IDM_GALERY:
				if (data != null) {
					Uri fileUri = data.getData();
					// A Uri that cannot be resolved to a file path gives null, and the display
					// falls back to the empty picture.
					path = GeneralImage.getPathFromURI(this, fileUri);
					if (path != null) {
						bmp = GeneralImage.getResizedBitmap(path, 256, 256, 1);
						ExifInterface exif = null;
						// If the EXIF data cannot be read, exif stays null and orientation keeps
						// its default of 1.
						try {
							File pictureFile = new File(path);
							exif = new ExifInterface(pictureFile.getAbsolutePath());
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (exif != null) {
							orientation = exif.getAttributeInt(
									ExifInterface.TAG_ORIENTATION, 1);
						}
						// Only the three pure rotation tags are handled. Other tag values, such as
						// the mirrored variants, leave the bitmap unrotated.
						switch (orientation) {
							case ExifInterface.ORIENTATION_ROTATE_90:
								bmp = GeneralImage.rotateBitmap(bmp, 90);
								break;
							case ExifInterface.ORIENTATION_ROTATE_180:
								bmp = GeneralImage.rotateBitmap(bmp, 180);
								break;
							case ExifInterface.ORIENTATION_ROTATE_270:
								bmp = GeneralImage.rotateBitmap(bmp, 270);
								break;
						}
						isNewFoto = true;
						isDelFoto = false;
						isFoto = true;
					} else {
						bmp = BitmapFactory.decodeResource(getResources(),
								R.drawable.empty);
						isFoto = false;
					}
					if (mDeath.getText().toString().trim().length() > 0) {
						bmp = GeneralImage.getResizedBitmap(bmp, 256, 256);					
						mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.BLACK, 7));
					} else {
						if (mGender.getSelectedItemPosition() == 1) {
							// male
							mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_father), 1));
						} else if (mGender.getSelectedItemPosition() == 2) {
							// female
							mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_mother), 1));
						} else  {
							// none
							mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.WHITE, 1));
						}
					}
				}
				break;
			case GeneralConst.IDM_CAMERA:
				bmp = (Bitmap) data.getExtras().get("data");
				// The camera thumbnail is scaled to 256x256 before it is shown and later saved.
				bmp = GeneralImage.getResizedBmp(bmp, 256, 256);
				isNewFoto = true;
				isDelFoto = false;
				isFoto = true;
				if (mDeath.getText().toString().trim().length() > 0) {
					bmp = GeneralImage.getResizedBitmap(bmp, 256, 256);					
					mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.BLACK, 7));
				} else {
					if (mGender.getSelectedItemPosition() == 1) {
						// male
						mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_father), 1));
					} else if (mGender.getSelectedItemPosition() == 2) {
						// female
						mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, getResources().getColor(R.color.person_mother), 1));
					} else  {
						// none
						mFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.WHITE, 1));
					}
				}
				break;
			case GeneralConst.IDM_MAPS: // место на карте
				// Each map request sends its own caseplace code and gets it back here, so one
				// request code serves all five place fields.
				int casePlace = extras.getInt("caseplace");
				String locationmap = extras.getString("locationmap");
				switch (casePlace) {
				case GeneralConst.CASE_PLACEB:
					mPlaceb.setText(locationmap);
					break;
				case GeneralConst.CASE_PLACEW:
					mPlacew.setText(locationmap);
					break;
				case GeneralConst.CASE_PLACEL:
					mPlacel.setText(locationmap);
					break;
				case GeneralConst.CASE_PLACED:
					mPlaced.setText(locationmap);
					break;
				case GeneralConst.CASE_PLACET:
					mPlacet.setText(locationmap);
					break;
				}
				break;
			case GeneralConst.IDM_FIO: // фио
				// Both the name and the mFamilys value are replaced by what FIOActivity returned.
				mMans.setText(extras.getString("fio"));
				mFamilys = extras.getString("familys");
				break;
			}
		}
	}

	/**
	 * Spinner adapter whose closed and drop-down rows both come from getCustomView. Each call
	 * inflates a fresh row and ignores convertView.
	 */
	public class MyAdapter extends ArrayAdapter 
	{
		public MyAdapter(Context context, int textViewResourceId, String[] objects) 
		{
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) 
		{
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{

			return getCustomView(position, convertView, parent);
		}	

		public View getCustomView(int position, View convertView, ViewGroup parent) 
		{
			View row=getLayoutInflater().inflate(R.layout.custom, parent, false);
			TextView label=(TextView)row.findViewById(R.id.txtGender);
			// The position indexes both textGender and imagesGender. The genders resource must
			// therefore have no more entries than imagesGender, which has 3; a longer array would
			// throw here.
			label.setText(textGender[position]);
			label.setTextColor(getResources().getColor(android.R.color.black));
			ImageView icon=(ImageView)row.findViewById(R.id.imgGender);
			icon.setImageResource(imagesGender[position]);
			// Position 0 has no drawable, so its icon is hidden and only the label is shown.
			if(position==0)
			{
				icon.setVisibility(View.GONE);
				label.setTextColor(Color.BLACK);
			}
		    return row;
		}
	}	
	
	/**
	 * Checks for a duplicate name first and, if one is found, returns without finishing, leaving
	 * the alert on screen. Otherwise it packs every field into the result Intent, writes the photo
	 * file when needed, and finishes with RESULT_OK.
	 */
	public void SaveInformation() {
		if (IsPerson()) {
			return;
		}

		String[] fathers;
		String[] mothers;
		String[] spouses;
		String[] spouses_wedding;
		String father = "";
		String mother = "";
		String spouse = "";

		Intent intent = new Intent();
		intent.putExtra("birth", mBirth.getText().toString());
		intent.putExtra("death", mDeath.getText().toString());
		intent.putExtra("mans", mMans.getText().toString());
		intent.putExtra("gender",
				mGender.getItemAtPosition(mGender.getSelectedItemPosition()).toString());

		// Names are joined with ":". For example, ["Ann", "Bob"] becomes "Ann:Bob", and an empty
		// list gives "".
		fathers = aFather.toArray(new String[aFather.size()]);
		for (String str : fathers) {
			if (father.length() > 0) {
				father = father + ":" + str;
			} else {
				father = father + str;
			}
		}
		intent.putExtra("father", father);

		mothers = aMother.toArray(new String[aMother.size()]);
		for (String str : mothers) {
			if (mother.length() > 0) {
				mother = mother + ":" + str;
			} else {
				mother = mother + str;
			}
		}
		intent.putExtra("mother", mother);

		// The selection listener writes the fields back only when the selection changes, so the
		// spouse being shown must be stored into its slot here before serialising.
		if (aSpouse.size() > 0) {
			aWeddin.set(iSpouse, mWeddin.getText().toString());
			aPlacew.set(iSpouse, mPlacew.getText().toString());
		}
		spouses = aSpouse.toArray(new String[aSpouse.size()]);
		spouses_wedding = aWeddin.toArray(new String[aWeddin.size()]);
		// Each spouse is written as the bare name, or as name±wedding±place when either of the
		// last two is non-blank, and entries are joined with ":". For example, Ann with wedding
		// text "1990" and no place, followed by Bob with neither, gives "Ann±1990±:Bob".
		for (int i = 0; i < spouses.length; i++) {
			if (spouse.length() > 0) {
				if (spouses_wedding[i].trim().length() > 0 || aPlacew.get(i).trim().length() > 0) {
					spouse = spouse + ":" + spouses[i] + "±"
							+ spouses_wedding[i] + "±" + aPlacew.get(i);
				} else {
					spouse = spouse + ":" + spouses[i];
				}
			} else {
				if (spouses_wedding[i].trim().length() > 0 || aPlacew.get(i).trim().length() > 0) {
					spouse = spouse + spouses[i] + "±" + spouses_wedding[i] + "±"
							+ aPlacew.get(i);
				} else {
					spouse = spouse + spouses[i];
				}
			}
		}

		intent.putExtra("spouse", spouse);
		intent.putExtra("placeb", mPlaceb.getText().toString());
		intent.putExtra("placed", mPlaced.getText().toString());
		intent.putExtra("nati", mNati.getText().toString());
		intent.putExtra("occu", mOccu.getText().toString());
		intent.putExtra("placel", mPlacel.getText().toString());
		intent.putExtra("call", mCall.getText().toString());
		intent.putExtra("email", mEmail.getText().toString());
		intent.putExtra("placet", mPlacet.getText().toString());
		intent.putExtra("educat", mEducat.getText().toString());
		intent.putExtra("relig", mRelig.getText().toString());
		intent.putExtra("familys", mFamilys);

		// The file is written when a photo was shown or obtained and no delete happened
		// afterwards.
		if (isFoto || isNewFoto) {
			if (!isDelFoto) {
				// добавить фото
				if (mMans.getText().toString().trim().length() > 0) {
					imageFileName = GeneralValues.fotoPath
							+ mMans.getText().toString() + ".jpg";
					File f = new File(imageFileName);
					try {
						// JPEG quality 100 is used. An IOException is caught, and the result
						// Intent is still returned.
						FileOutputStream fos = new FileOutputStream(f);
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
						fos.close();
					} catch (IOException e) {

					}
				}
			}
		}

		setResult(RESULT_OK, intent);
		finish();
	}

	public boolean IsPerson() {
		// Compares the untrimmed name with every entry of listMans, ignoring case. "anna" matches
		// "Anna", but " Anna" with a leading space does not. A match shows an alert and returns
		// true.
		boolean yes = false;
		for (int i = 0; i < GeneralValues.listMans.size(); i++) {
			if (GeneralValues.listMans.get(i).equalsIgnoreCase(
					mMans.getText().toString())) {
				yes = true;
				break;
			}
		}
		if (yes) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(
					R.string.msg_person_already_list)
					+ mMans.getText().toString());
			builder.setPositiveButton(
					getResources().getString(R.string.menu_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			builder.setCancelable(false);
			AlertDialog alert = builder.create();
			alert.show();
		}

		return yes;
	}

	private void SortMans() {
		// Bubble sort: each outer pass moves the largest remaining name to the end, so the work is
		// quadratic in the list size. The order is that of String.compareTo, which is
		// case-sensitive, so "Zoe" sorts before "anna".
		for (int i = 0; i < aMans.size() - 1; i++)
			for (int j = 0; j < aMans.size() - i - 1; j++) {
				if (compareToSecond(aMans.get(j), aMans.get(j + 1)) > 0)
					SwapMans(j, j + 1);
			}
	}

	private void SortMale() {
		for (int i = 0; i < aMale.size() - 1; i++)
			for (int j = 0; j < aMale.size() - i - 1; j++) {
				if (compareToSecond(aMale.get(j), aMale.get(j + 1)) > 0)
					SwapMale(j, j + 1);
			}
	}

	private void SortFemale() {
		for (int i = 0; i < aFemale.size() - 1; i++)
			for (int j = 0; j < aFemale.size() - i - 1; j++) {
				if (compareToSecond(aFemale.get(j), aFemale.get(j + 1)) > 0)
					SwapFemale(j, j + 1);
			}
	}

	public int compareToSecond(String a, String b) {
		int result = 0;
		// A null on either side counts as equal, so a null entry is never swapped past its
		// neighbours.
		if (a != null && b != null) {
			result = a.toString().compareTo(b);
		}

		return result;
	}

	public void SwapMans(int i, int j) {
		// Swaps two positions in place. The Male and Female versions do the same on their own
		// lists.
		String t = aMans.get(i);
		aMans.set(i, aMans.get(j));
		aMans.set(j, t);
	}

	public void SwapMale(int i, int j) {
		String t = aMale.get(i);
		aMale.set(i, aMale.get(j));
		aMale.set(j, t);
	}

	public void SwapFemale(int i, int j) {
		String t = aFemale.get(i);
		aFemale.set(i, aFemale.get(j));
		aFemale.set(j, t);
	}

	public void PlusPerson() {
		// A father is chosen from aMale, a mother from aFemale, and a spouse or any other
		// selectFMS value from aMans. ChooserString reports the choice through
		// OnReadyListener.ready.
		if (GeneralValues.selectFMS == GeneralConst.fldFAT) {
			ChooserString dialog = new ChooserString(this, aMale,
					new PersonNewActivity.OnReadyListener());
			dialog.setTitle(getResources().getString(R.string.field_name));
			dialog.show();
		} else if (GeneralValues.selectFMS == GeneralConst.fldMOT) {
			ChooserString dialog = new ChooserString(this, aFemale,
					new PersonNewActivity.OnReadyListener());
			dialog.setTitle(getResources().getString(R.string.field_name));
			dialog.show();
		} else if (GeneralValues.selectFMS == GeneralConst.fldSPO) {
			ChooserString dialog = new ChooserString(this, aMans,
					new PersonNewActivity.OnReadyListener());
			dialog.setTitle(getResources().getString(R.string.field_name));
			dialog.show();
		} else {
			ChooserString dialog = new ChooserString(this, aMans,
					new PersonNewActivity.OnReadyListener());
			dialog.setTitle(getResources().getString(R.string.field_name));
			dialog.show();
		}
	}

	public void SubPlusFather(String fm) {
		// Refuses the person being entered and any name already in the list, both compared
		// ignoring case. The mother and spouse variants apply the same two checks.
		if (mMans.getText().toString().equalsIgnoreCase(fm)) {
			return;
		}
		boolean add = true;
		for (int i = 0; i < aFather.size(); i++) {
			if (aFather.get(i).equalsIgnoreCase(fm)) {
				add = false;
			}
		}
		if (add) {
			aFather.add(fm);
			// A new adapter is built over the same list after each add, and the new last entry is
			// selected. These adapters use simple_spinner_item rather than the custom_spinner
			// layout set in onCreate.
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
					android.R.layout.simple_spinner_item, aFather);
			arrayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mFather.setAdapter(arrayAdapter);
			mFather.setSelection(aFather.size() - 1);
		}
	}

	public void SubPlusMother(String fm) {
		if (mMans.getText().toString().equalsIgnoreCase(fm)) {
			return;
		}
		boolean add = true;
		for (int i = 0; i < aMother.size(); i++) {
			if (aMother.get(i).equalsIgnoreCase(fm)) {
				add = false;
			}
		}
		if (add) {
			aMother.add(fm);
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
					android.R.layout.simple_spinner_item, aMother);
			arrayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mMother.setAdapter(arrayAdapter);
			mMother.setSelection(aMother.size() - 1);
		}
	}

	public void SubPlusPerson(String fm) {
		if (mMans.getText().toString().equalsIgnoreCase(fm)) {
			return;
		}
		boolean add = true;
		for (int i = 0; i < aSpouse.size(); i++) {
			if (aSpouse.get(i).equalsIgnoreCase(fm)) {
				add = false;
			}
		}
		if (add) {
			if (aSpouse.size() == 0) {
				isDel = true;
			}
			aSpouse.add(fm);
			// Blank wedding date and place entries keep the three spouse lists aligned by index.
			aWeddin.add("");
			aPlacew.add("");
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
					android.R.layout.simple_spinner_item, aSpouse);
			arrayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpouse.setAdapter(arrayAdapter);
			// Selecting the new entry fires the spouse listener, which loads its blank date and
			// place into the fields.
			mSpouse.setSelection(aSpouse.size() - 1);
		}
	}

	public void MinusFather() {
		if (aFather.size() > 0) {
			// The selected position is valid here because a non-empty spinner always has a
			// selection. Replacing the adapter then resets the spinner to its first entry.
			aFather.remove(mFather.getSelectedItemPosition());
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
					android.R.layout.simple_spinner_item, aFather);
			arrayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mFather.setAdapter(arrayAdapter);
		}
	}

	public void MinusMother() {
		if (aMother.size() > 0) {
			aMother.remove(mMother.getSelectedItemPosition());
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
					android.R.layout.simple_spinner_item, aMother);
			arrayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mMother.setAdapter(arrayAdapter);
		}
	}

	public void MinusSpouse() {
		if (aSpouse.size() > 0) {
			// All three removals use the same index: the spinner's selection does not change until
			// setAdapter below, so the lists stay aligned.
			aSpouse.remove(mSpouse.getSelectedItemPosition());
			aWeddin.remove(mSpouse.getSelectedItemPosition());
			aPlacew.remove(mSpouse.getSelectedItemPosition());
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
					android.R.layout.simple_spinner_item, aSpouse);
			arrayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpouse.setAdapter(arrayAdapter);
			// iSpouse may now point at a different spouse or past the end. For example, removing
			// index 1 of two leaves iSpouse at 1 with a size of 1, so the next selection must skip
			// the write-back.
			isDel = true;
		}
	}

	// === ПОЛУЧЕНИЕ ДАТЫ ===

	public static String getDateString(Date date) {
		// The pattern comes from GeneralValues.format, and a new formatter is made on each call.
		SimpleDateFormat format = new SimpleDateFormat(GeneralValues.format);
		return format.format(date).toString();
	}

	public static Date getStringDate(String strDate) {
		Date date = null;
		// Returns null when the text cannot be parsed, including empty text, and callers then fall
		// back to today's date. SimpleDateFormat.parse accepts a leading match and ignores any
		// text after it.
		DateFormat format = new SimpleDateFormat(GeneralValues.format);
		try {
			date = format.parse(strDate);
		} catch (ParseException e) {
		}
		return date;
	}

	// === УСТАНОВКА ДАТЫ РОЖДЕНИЯ, СВАДЬБЫ И СМЕРТИ ===

	@Override
	protected Dialog onCreateDialog(int id) {
		Calendar cal;

		// Each case seeds its picker from the matching field, or from the current date if the text
		// does not parse. The chosen date is reported to that field's static listener. An unknown
		// id returns null.
		switch (id) {
		case GeneralConst.DATE_BIRTH_ID:
			dateBirth = getStringDate(mBirth.getText().toString());
			if (dateBirth != null) {
				cal = Calendar.getInstance();
				cal.setTime(dateBirth);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);

				mBirthYear = cal.get(Calendar.YEAR);
				mBirthMonth = cal.get(Calendar.MONTH);
				mBirthDay = cal.get(Calendar.DAY_OF_MONTH);
			} else {
				cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);

				mBirthYear = cal.get(Calendar.YEAR);
				mBirthMonth = cal.get(Calendar.MONTH);
				mBirthDay = cal.get(Calendar.DAY_OF_MONTH);
			}
			return new DatePickerDialog(this, mDateBirthListener, mBirthYear,
					mBirthMonth, mBirthDay);
		case GeneralConst.DATE_DEATH_ID:
			// Only the death text is trimmed before parsing. The birth and wedding texts are
			// parsed as typed.
			dateDeath = getStringDate(mDeath.getText().toString().trim());
			if (dateDeath != null) {
				cal = Calendar.getInstance();
				cal.setTime(dateDeath);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);

				mDeathYear = cal.get(Calendar.YEAR);
				mDeathMonth = cal.get(Calendar.MONTH);
				mDeathDay = cal.get(Calendar.DAY_OF_MONTH);
			} else {
				cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);

				mDeathYear = cal.get(Calendar.YEAR);
				mDeathMonth = cal.get(Calendar.MONTH);
				mDeathDay = cal.get(Calendar.DAY_OF_MONTH);

			}
			return new DatePickerDialog(this, mDateDeathListener, mDeathYear,
					mDeathMonth, mDeathDay);
		case GeneralConst.DATE_WEDDI_ID:
			dateWeddi = getStringDate(mWeddin.getText().toString());
			if (dateWeddi != null) {
				cal = Calendar.getInstance();
				cal.setTime(dateWeddi);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				mWeddiYear = cal.get(Calendar.YEAR);
				mWeddiMonth = cal.get(Calendar.MONTH);
				mWeddiDay = cal.get(Calendar.DAY_OF_MONTH);
			} else {
				cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);

				mWeddiYear = cal.get(Calendar.YEAR);
				mWeddiMonth = cal.get(Calendar.MONTH);
				mWeddiDay = cal.get(Calendar.DAY_OF_MONTH);
			}
			return new DatePickerDialog(this, mDateWeddiListener, mWeddiYear,
					mWeddiMonth, mWeddiDay);
		}
		return null;
	}

	/**
	 * Stores the picked parts, then rebuilds the field text. Being static, these listeners write
	 * to whichever views the last onCreate bound.
	 */
	private static DatePickerDialog.OnDateSetListener mDateBirthListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mBirthYear = year;
			mBirthMonth = monthOfYear;
			mBirthDay = dayOfMonth;
			updateBirthDisplay();
		}
	};

	private static DatePickerDialog.OnDateSetListener mDateDeathListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mDeathYear = year;
			mDeathMonth = monthOfYear;
			mDeathDay = dayOfMonth;
			updateDeathDisplay();
		}
	};

	private static DatePickerDialog.OnDateSetListener mDateWeddiListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mWeddiYear = year;
			mWeddiMonth = monthOfYear;
			mWeddiDay = dayOfMonth;
			updateWeddiDisplay();
		}
	};

	private static void updateBirthDisplay() {
		// Starts from the current date and overwrites the year, month and day, with the time
		// zeroed. For example, a pick of 1990, month 1, day 15 becomes 15 February 1990 at
		// midnight, formatted with GeneralValues.format.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mBirthYear);
		cal.set(Calendar.MONTH, mBirthMonth);
		cal.set(Calendar.DAY_OF_MONTH, mBirthDay);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		dateBirth = cal.getTime();

		mBirth.setText(getDateString(dateBirth));
	}

	private static void updateDeathDisplay() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mDeathYear);
		cal.set(Calendar.MONTH, mDeathMonth);
		cal.set(Calendar.DAY_OF_MONTH, mDeathDay);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		dateDeath = cal.getTime();
		mDeath.setText(getDateString(dateDeath));
	}

	private static void updateWeddiDisplay() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mWeddiYear);
		cal.set(Calendar.MONTH, mWeddiMonth);
		cal.set(Calendar.DAY_OF_MONTH, mWeddiDay);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		dateWeddi = cal.getTime();

		mWeddin.setText(getDateString(dateWeddi));
	}

	/**
	 * Shadows the platform DatePickerDialog inside this class: it is the same dialog with the app
	 * icon set, plus a helper that returns the shared date formatter.
	 */
	class DatePickerDialog extends android.app.DatePickerDialog {
		public DatePickerDialog(Context context, OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
			setIcon(R.drawable.icon);
		}

		public SimpleDateFormat getFormat() {
			return new SimpleDateFormat(GeneralValues.format);
		}
	}

	public class OnReadyListener implements ChooserString.ReadyListener {
		public void ready(String string) {
			// Sends the chosen name to the list named by selectFMS. Any other value is ignored, so
			// PlusPerson's fallback chooser adds nothing.
			switch (GeneralValues.selectFMS) {
			case GeneralConst.fldFAT: // father
				SubPlusFather(string);
				break;
			case GeneralConst.fldMOT: // mother
				SubPlusMother(string);
				break;
			case GeneralConst.fldSPO: // spouse
				SubPlusPerson(string);
				break;
			}
		}
	}
	
	public void toast(String msg) {
		// Uses the application context and the short duration.
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}	
	
}
