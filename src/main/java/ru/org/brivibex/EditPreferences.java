/*
 * Shows the app's settings screen, loaded from an XML resource, and binds each entry to a static
 * field looked up by key. For list-style settings it turns the stored string index into a title or
 * summary, and on change copies the value, or its entry text, into shared GeneralValues fields.
 * Several entries start other screens: the folder browser, Gedcom import and export, zip and
 * unzip, appearance and owner; only the folder browser's result is handled here, saving the folder
 * and flagging a base reload and repaint. The activity listens to the default shared preferences
 * from onCreate until onDestroy, keeping the protocol path summary and GeneralValues.chatPath in
 * step. GeneralValues.reLoadPref is set true at the end of onCreate, in onStop and in onDestroy.
 */
package ru.org.brivibex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

// Окно - настройки приложения

public class EditPreferences extends PreferenceActivity implements OnSharedPreferenceChangeListener {
	
	/**
	 * Static handles to the preference rows, reassigned on every onCreate; the anonymous listeners
	 * below update these fields rather than the preference passed to them.
	 */
	public static Preference prefAppeLocale;  // Выбор локализации приложения
	public static Preference prefAppeDate;    // Выбор формат даты в приложении
	public static Preference prefDirDefault;  // Выбор директории по умолчанию
	public static Preference prefListSize;    // Выбор размера вывода информации по персоне
	public static Preference prefViewTree;    // Выбор отображения древа
	public static Preference prefDirectTree;  // Выбор направления отображения древа
	public static Preference prefFormatTree;  // Выбор формата выходных файлов (древ и телефонная книга)
	public static Preference prefTreeGender;  // Выбор что удалить заохваченного (при сборке дерева): потомков (мужчин или женщин) и/или предков (мужчин или женщин)
	public static Preference prefTreeGlob;    // Общие потомки или нет
	
	public static Preference prefReminderSwitch; // Напоминание вкл/выкл
	public static Preference prefReminderDay;    // Напоминание - время напоминания
	public static Preference prefReminderHour;   // Напоминание - интервал напоминаний

	public static Preference prefgedcomimport;   // Импорт базы из формата Gedcom
	public static Preference prefgedcomexport;   // Экспорт базы в формат Gedcom
	public static Preference prefgedcomcharset;  // Выбор кодировки при импорте файла формата Gedcom
	public static Preference prefChat;           // Путь сохранения протокола
	
	public static Preference prefzip;            // Создание Zip файла
	public static Preference prefunzip;          // Распаковка Zip файла
	
	public static Preference prefAppearance;     // Внешний вид заголовков, окон, меню, кнопок, шрифтов
	public static Preference prefOwner;          // Информация о владельце базы

	/**
	 * Entry texts from string-array resources; each list setting is stored as a string index into
	 * its array, so a stored "2" shows entry 2 as the summary.
	 */
	private static String[] list_locale;   // Коды локализации
	private static String[] list_date;    // Форматы даты
	private static String[] list_gender;  // Что удалить при обрезании дерева
	private static String[] list_glob;    // Общие потомки или нет
	private static String[] list_day;     // Дни недели монитора напоминаний
	private static String[] list_hour;    // Время в часах монитора напоминаний
	private static String[] list_charset; // Кодировки при импорте файла формата Gedcom
	
 	/**
 	 * Scratch holder for the stored value of whichever setting onCreate is reading; each section
 	 * overwrites it, so after onCreate it holds the Gedcom charset index.
 	 */
 	public static String ch;
	/**
	 * Read from PREF_DIRDEFAULT in onCreate, falling back to GeneralValues.dlgPath; it is the file
	 * browser's start path and the value a returned folder is compared with.
	 */
	public static String currentDir; // Текущая директория поиска
	/**
	 * Read from PREF_CHAT with a resource default and shown as that row's summary.
	 */
	public static String currentChat; // Текущая директория и файл сохранения протокола
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);

	  // Must run before any findPreference call, because the rows exist only after the XML is
	  // inflated.
	  addPreferencesFromResource(R.xml.preferences); // Загружаем элементы из XML файла
	  Log.v("===", "=== onCreate = ");
	  
	  setTitle(getResources().getString(R.string.pref_tree_title));

	  // Cleared on every open; only a list size change or a new main folder sets it back to true.
	  GeneralValues.rePaintScreen = false;
	
	  prefAppeLocale = findPreference(GeneralConst.PREF_APPELOCALE);
	  prefAppeDate = findPreference(GeneralConst.PREF_APPEDATE);
	  prefDirDefault = findPreference(GeneralConst.PREF_DIRDEFAULT);
	  prefListSize = findPreference(GeneralConst.PREF_LISTITEMSIZE);
	  prefViewTree = findPreference(GeneralConst.PREF_VIEWITEMTREE);
	  prefDirectTree = findPreference(GeneralConst.PREF_DIRECTITEMTREE);
	  prefFormatTree = findPreference(GeneralConst.PREF_FORMATTREE);
	  prefTreeGender = findPreference(GeneralConst.PREF_TREEGENDER);
	  prefTreeGlob = findPreference(GeneralConst.PREF_TREEGLOB);
	  prefReminderSwitch = findPreference(GeneralConst.PREF_REMINDERSWITCH);
	  prefReminderDay = findPreference(GeneralConst.PREF_REMINDERDAY);
	  prefReminderHour = findPreference(GeneralConst.PREF_REMINDERHOUR);
	  prefgedcomimport = findPreference(GeneralConst.PREF_GEDCOMIMPORT);
	  prefgedcomexport = findPreference(GeneralConst.PREF_GEDCOMEXPORT);
	  prefgedcomcharset = findPreference(GeneralConst.PREF_GEDCOMCHARSET);
	  prefzip = findPreference(GeneralConst.PREF_ZIP);
	  prefunzip = findPreference(GeneralConst.PREF_UNZIP);
	  prefAppearance = findPreference(GeneralConst.PREF_APPEARANCE);
	  prefOwner = findPreference(GeneralConst.PREF_OWNER);
	  prefChat = findPreference(GeneralConst.PREF_CHAT);

	  // Изменение значений в окне настроек
	  SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	  // Registration makes onSharedPreferenceChanged fire for every key in the default
	  // preferences, including values saved when a change listener below returns true; onDestroy
	  // removes it.
	  pref.registerOnSharedPreferenceChangeListener(this);

	  // Локализация приложения
	  ch = pref.getString(GeneralConst.PREF_APPELOCALE,"0"); // 0 - локализация системы (default)
	  list_locale = getResources().getStringArray(R.array.listapplocale);
	  prefAppeLocale.setSummary(list_locale[Integer.parseInt(ch)]);
	  prefAppeLocale.setDefaultValue(ch);
	  // On a new choice the entry text yields a locale code, the code becomes the default locale
	  // and the resource configuration, and the screen closes with reLoadLocale raised.
	  prefAppeLocale.setOnPreferenceChangeListener
					 // Смена локализации приложения
		  			 (new OnPreferenceChangeListener() { 
				   		    public boolean onPreferenceChange(Preference preference, Object newValue) {
				   		    	
				   		    	Log.d("===", "=== EditPref.nameLocaleSet = "+newValue.toString());

				   		    	if ( newValue.toString().trim().length() > 0 ) {
				   		    		prefAppeLocale.setSummary(list_locale[Integer.parseInt(newValue.toString())]);
				   		    		
									// The chosen entry text, not its index, is kept and then cut
									// down to a code in the next step.
									GeneralValues.nameLocaleSet = list_locale[Integer.parseInt(newValue.toString())];
									
									if ( GeneralValues.nameLocaleSet.trim().length() > 0 ) {
										// The code is taken between the first "(" and the first
										// ")"; for an entry written as "Name (de)" the result is
										// "de". An empty entry text falls back to
										// nameLocaleDefault instead.
										int indexfirst = GeneralValues.nameLocaleSet.indexOf("(");
										int indexlast = GeneralValues.nameLocaleSet.indexOf(")");									
										GeneralValues.nameLocaleSet = GeneralValues.nameLocaleSet.substring(indexfirst+1,indexlast);
                          	        } else {
                          	        	GeneralValues.nameLocaleSet = GeneralValues.nameLocaleDefault;
                          	        }

							    	// Both the JVM default locale and the base context's resource
							    	// configuration are switched, so strings loaded afterwards use
							    	// the new language.
							    	Locale loc = new Locale(GeneralValues.nameLocaleSet);
							    	Locale.setDefault(loc);
							    	Configuration config = new Configuration();
							    	config.locale = loc;
							    	getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		
									toast(GeneralValues.nameLocaleSet);
									Log.d("===", "=== EditPref.nameLocaleSet 1= "+GeneralValues.nameLocaleSet);
									
								    // Returning true after finish still lets the new index be
								    // saved to the preferences before the activity goes away.
								    GeneralValues.reLoadLocale = true;
								    finish();
									return true;
								} else {
									// An empty choice takes the system locale. From API N the
									// first entry of getLocales() is used, before that the older
									// locale field. The locale setting is reset to "0", the
									// system entry; returning false keeps the empty value out.
									GeneralValues.nameLocaleSet = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Resources.getSystem().getConfiguration().getLocales().get(0).toString() : Resources.getSystem().getConfiguration().locale.toString();
									SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
									ed.putString(GeneralConst.PREF_APPELOCALE, "0"); 
									ed.commit();

									Log.d("===", "=== EditPref.nameLocaleSet 2= "+GeneralValues.nameLocaleSet);

									return false;
                      	        }
				    	    }
		  	 			});

	  // Формат даты
	  ch = pref.getString(GeneralConst.PREF_APPEDATE,"0"); // 0 - дата формат Системы
	  list_date = getResources().getStringArray(R.array.listappdate);
	  prefAppeDate.setSummary(list_date[Integer.parseInt(ch)]);
	  prefAppeDate.setDefaultValue(ch);
	  prefAppeDate.setOnPreferenceChangeListener
					 // Смена формата даты
		  			 (new OnPreferenceChangeListener() { 
				   		    public boolean onPreferenceChange(Preference preference, Object newValue) {
				   		    	// Returning false for an empty value rejects it, so the stored
				   		    	// index stays unchanged; the same pattern holds for every list
				   		    	// listener below.
				   		    	if ( newValue.toString().length() > 0 ) {
				   		    		prefAppeDate.setSummary(list_date[Integer.parseInt(newValue.toString())]);
				   		    		
				   		    		// The entry text is used as the format pattern; an entry
				   		    		// "DD.MM.YYYY" becomes "dd.MM.yyyy" with separator "."; an
				   		    		// empty entry uses R.string.date_format.
				   		    		GeneralValues.format = list_date[Integer.parseInt(newValue.toString())];
				   		    		if ( GeneralValues.format.trim().length() > 0 ) {
										// Заменяем D на d и Y на y
									    GeneralValues.format = (GeneralValues.format.replaceAll("D","d"));
									    GeneralValues.format = (GeneralValues.format.replaceAll("Y","y"));
				   		    		} else {
				   		    			GeneralValues.format = getResources().getString(R.string.date_format);
				   		    		}
				   		    		// The separator is the first of ".", "-" and "/" found in that
				   		    		// order; a pattern with none of them leaves DateSeparate at
				   		    		// its previous value.
				   		    		if ( GeneralValues.format.indexOf(".") != -1 ) {
		                                GeneralValues.DateSeparate = ".";
				   		    		} else
				   		    		    if ( GeneralValues.format.indexOf("-") != -1 ) {
				   		    		    	GeneralValues.DateSeparate = "-";
				   		    		    } else
		                       	        	if ( GeneralValues.format.indexOf("/") != -1 ) {
		                       	        		GeneralValues.DateSeparate = "/";
		                       	        	}
				   		    		toast(GeneralValues.format);
				   		    		return true;
				   		    	}
				   		    	return false;
				    	    }
		  	 			});
	  
	  // Главная папка
	  currentDir = pref.getString(GeneralConst.PREF_DIRDEFAULT,GeneralValues.dlgPath); // получаем папку из параметров настройки
	  // Same row as prefDirDefault; its summary shows the current main folder path.
	  Preference buttonDirDefault = findPreference(GeneralConst.PREF_DIRDEFAULT); // получаем кнопку по имени
	  buttonDirDefault.setSummary(currentDir);	// выводим путь к папке в summary	  
	  // Clearing runMain comes before the file browser opens; the chosen folder comes back in
	  // onActivityResult under request code IDM_OPEN.
	  prefDirDefault.setOnPreferenceClickListener
					// Щелчок по "Главная папка"
					 (new OnPreferenceClickListener() {
				   		    public boolean onPreferenceClick(Preference preference) {
				   		    	   GeneralValues.runMain = false;
				   		    	   
				   		    	   // Per the original comment, a one-element mask holding an empty
				   		    	   // string asks the browser for folders only; type 3 is its
				   		    	   // folder search mode.
				   		    	   String[] mask=new String[1]; // Создали массив через new (Массив только папки)
				   			   	   mask[0]="";
				   		    	   Intent intent= new Intent();
									intent.putExtra("type",3); // Режим работы (Поиск папки)
									intent.putExtra("mask",mask);
									intent.putExtra("path",currentDir);
									intent.putExtra("temp","");
				            		intent.setClass(EditPreferences.this, FileBrowser.class);
				            		startActivityForResult(intent,GeneralConst.IDM_OPEN); // Отправляем интент
					        		return true;
				    	    }
				   		});
	  
	  // Протокол
	  currentChat = pref.getString(GeneralConst.PREF_CHAT,getResources().getString(R.string.pref_chat_default));
	  prefChat.setSummary(currentChat);	// выводим путь к протоколу в summary	  

	  // Размер шрифта списка выбора (Объемность информации) 
	  ch = pref.getString(GeneralConst.PREF_LISTITEMSIZE,"0");
	  
	  // Stored "0", "1" and "2" pick the small, middle and large title and hint; any other value
	  // leaves the title and summary from the XML.
	  if ( ch.toString().equals("0") ) {
		  prefListSize.setTitle(getResources().getString(R.string.pref_list_small));
		  prefListSize.setSummary(getResources().getString(R.string.hint_list_small));
	  }
	  else
	    if ( ch.toString().equals("1") ) {
		    prefListSize.setTitle(getResources().getString(R.string.pref_list_middle));
		    prefListSize.setSummary(getResources().getString(R.string.hint_list_middle));
	    }
	    else
	      if ( ch.toString().equals("2") ) {
		    prefListSize.setTitle(getResources().getString(R.string.pref_list_large));
		    prefListSize.setSummary(getResources().getString(R.string.hint_list_large));
	      }
	  prefListSize.setOnPreferenceChangeListener
					 // Смена размера шрифта списка выбора
		  			 (new OnPreferenceChangeListener() { 
				   		    public boolean onPreferenceChange(Preference preference, Object newValue) {
				   		    	if ( newValue.toString().length() > 0 ) {
				   		    		// Among the list settings only this one asks for the main
				   		    		// window to be repainted.
				   		    		GeneralValues.rePaintScreen = true;// Перерисуем главное окно
				   		    		
				   		    		if ( newValue.toString().equals("0") ) {
				   		    			prefListSize.setTitle(getResources().getString(R.string.pref_list_small));
				   		    			prefListSize.setSummary(getResources().getString(R.string.hint_list_small));
				      	  		    }
				   		    		else
				   		    			if ( newValue.toString().equals("1") ) {
				   		    				prefListSize.setTitle(getResources().getString(R.string.pref_list_middle));
				   		    				prefListSize.setSummary(getResources().getString(R.string.hint_list_middle));
				   		    			}
				   		    			else
				   		    				if ( newValue.toString().equals("2") ) {
				   		    					prefListSize.setTitle(getResources().getString(R.string.pref_list_large));
				   		    					prefListSize.setSummary(getResources().getString(R.string.hint_list_large));
				   		    				}
				   		    	    return true;
								}
				   		    	return false;
				    	    }
		  	 			});

	  // Вид графического отображения древа (деревом, в кольце, в виде 3D)
	  ch = pref.getString(GeneralConst.PREF_VIEWITEMTREE,"0");
	  
	  // Stored "0" to "3" select branch, tree, ring and 3D; the listener below only relabels the
	  // row, and the value itself reaches storage because it returns true.
	  if ( ch.toString().equals("0") ) {
		  prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_branch));
		  prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_branch));
	  }
	  else
	    if ( ch.toString().equals("1") ) {
		    prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_tree));
		    prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_tree));
	    }
	    else
	      if ( ch.toString().equals("2") ) {
		    prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_ring));
		    prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_ring));
	      }
	      else
	    	if ( ch.toString().equals("3") ) {
	    		prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_3d));
	 		    prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_3d));
	    	}
	  prefViewTree.setOnPreferenceChangeListener
					 // Смена отображения древа
		  			 (new OnPreferenceChangeListener() { 
				   		    public boolean onPreferenceChange(Preference preference, Object newValue) {
				   		    	if ( newValue.toString().length() > 0 ) {
				   		    		
				   		    		if ( newValue.toString().equals("0") ) {
				   		    			prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_branch));
				   		    			prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_branch));
				      	  		    }
				   		    		else
				   		    			if ( newValue.toString().equals("1") ) {
				   		    				prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_tree));
				   		    				prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_tree));
				   		    			}
				   		    			else
				   		    				if ( newValue.toString().equals("2") ) {
				   		    					prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_ring));
				   		    					prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_ring));
				   		    		}
				   		    			else
				   		    				if ( newValue.toString().equals("3") ) {
				   		    					prefViewTree.setTitle(getResources().getString(R.string.pref_view_tree_3d));
				   		    					prefViewTree.setSummary(getResources().getString(R.string.hint_view_tree_3d));
				   		    				}
				   		    	    return true;
								}
				   		    	return false;
				    	    }
		  	 			});

	  // Направление отображения древа (вниз, вверх)
	  ch = pref.getString(GeneralConst.PREF_DIRECTITEMTREE,"0");
	  
	  // Stored "0" means downward, "1" upward; other values keep the XML labels.
	  if ( ch.toString().equals("0") ) {
		  prefDirectTree.setTitle(getResources().getString(R.string.pref_view_direct_down));
		  prefDirectTree.setSummary(getResources().getString(R.string.hint_view_direct_down));
	  }
	  else
	    if ( ch.toString().equals("1") ) {
		    prefDirectTree.setTitle(getResources().getString(R.string.pref_view_direct_up));
		    prefDirectTree.setSummary(getResources().getString(R.string.hint_view_direct_up));
	    }

	  prefDirectTree.setOnPreferenceChangeListener
					 // Смена направления отображения древа
		  			 (new OnPreferenceChangeListener() { 
				   		    public boolean onPreferenceChange(Preference preference, Object newValue) {
				   		    	if ( newValue.toString().length() > 0 ) {
				   		    		
				   		    		if ( newValue.toString().equals("0") ) {
				   		    			prefDirectTree.setTitle(getResources().getString(R.string.pref_view_direct_down));
				   		    			prefDirectTree.setSummary(getResources().getString(R.string.hint_view_direct_down));
				      	  		    }
				   		    		else
				   		    			if ( newValue.toString().equals("1") ) {
				   		    				prefDirectTree.setTitle(getResources().getString(R.string.pref_view_direct_up));
				   		    				prefDirectTree.setSummary(getResources().getString(R.string.hint_view_direct_up));
				   		    		}
				   		    	    return true;
								}
				   		    	return false;
				    	    }
		  	 			});

	  // Формат выходных файлов (древ и телефонная книга)
	  ch = pref.getString(GeneralConst.PREF_FORMATTREE,"0");
	  
	  // Stored "0" titles the row for HTM output and "1" for BMP; only the title changes, the
	  // summary stays as in the XML.
	  if ( ch.toString().equals("0") ) {
		  prefFormatTree.setTitle(getResources().getString(R.string.pref_format_tree_htm));
	  }
	  else
	    if ( ch.toString().equals("1") ) {
		    prefFormatTree.setTitle(getResources().getString(R.string.pref_format_tree_bmp));
	    }

	  prefFormatTree.setOnPreferenceChangeListener
					 // Смена формата выходных файлов
		  			 (new OnPreferenceChangeListener() { 
				   		    public boolean onPreferenceChange(Preference preference, Object newValue) {
				   		    	if ( newValue.toString().length() > 0 ) {
				   		    		
				   		    		if ( newValue.toString().equals("0") ) {
				   		    			prefFormatTree.setTitle(getResources().getString(R.string.pref_format_tree_htm));
				      	  		    }
				   		    		else
				   		    			if ( newValue.toString().equals("1") ) {
				   		    				prefFormatTree.setTitle(getResources().getString(R.string.pref_format_tree_bmp));
				   		    		}
				   		    	    return true;
								}
				   		    	return false;
				    	    }
		  	 			});

	  // Список пола (что удалить при обрезании дерева)
	  ch = pref.getString(GeneralConst.PREF_TREEGENDER,"0");
	  list_gender = getResources().getStringArray(R.array.listtreegender);
	  prefTreeGender.setSummary(list_gender[Integer.parseInt(ch)]);
	  prefTreeGender.setDefaultValue(ch);
	  prefTreeGender.setOnPreferenceChangeListener
					 // Выбор что удалить заохваченного (при сборке дерева): потомков (мужчин или женщин) и/или предков (мужчин или женщин)
		  			 (new OnPreferenceChangeListener() { 
				   		    public boolean onPreferenceChange(Preference preference, Object newValue) {
				   		    	if ( newValue.toString().length() > 0 ) {
				   		    		prefTreeGender.setSummary(list_gender[Integer.parseInt(newValue.toString())]);
				   		    		// The index itself, not the entry text, is copied into
				   		    		// treeGender.
				   		    		GeneralValues.treeGender = Integer.parseInt(newValue.toString()); // что удалить
				   		    		return true;
				   		    	}
				   		    	return false;
				    	    }
		  	 			});

	  // Список (общие потомки или нет)
	  ch = pref.getString(GeneralConst.PREF_TREEGLOB,"0");
	  list_glob = getResources().getStringArray(R.array.listtreeglob);
	  prefTreeGlob.setSummary(list_glob[Integer.parseInt(ch)]);
	  prefTreeGlob.setDefaultValue(ch);
	  prefTreeGlob.setOnPreferenceChangeListener
					 // Класс или Глобальный Common у ребенка
		  			 (new OnPreferenceChangeListener() { 
				   		    public boolean onPreferenceChange(Preference preference, Object newValue) {
				   		    	if ( newValue.toString().length() > 0 ) {
				   		    		prefTreeGlob.setSummary(list_glob[Integer.parseInt(newValue.toString())]);
				   		    		// As with treeGender, the int index is what treeGlob receives.
				   		    		GeneralValues.treeGlob = Integer.parseInt(newValue.toString()); // Класс или Глобальный Common у ребенка
				   		    		return true;
				   		    	}
				   		    	return false;
				    	    }
		  	 			});

	  // Напоминание: Вкл/Выкл?
	  GeneralValues.ReminderSwitch = pref.getBoolean(GeneralConst.PREF_REMINDERSWITCH,false);	  
	  prefReminderSwitch.setOnPreferenceChangeListener
					 // Смена Напоминания с вкл/выкл
		  			 (new OnPreferenceChangeListener() {
				   		    public boolean onPreferenceChange(Preference preference, Object newValue) {
				   		    	// A Boolean's text is never empty, so every toggle, on or off,
				   		    	// raises SwitchReminder and is accepted.
				   		    	if ( newValue.toString().length() > 0 ) {
				   		    		GeneralValues.SwitchReminder = true; // При любом положении флажка
				    		    	return true;
				   		    	}
				   		    	return false;
				    	    }
		  	 			});

	  // Список напоминаний: день недели или в выбранный день
	  ch = pref.getString(GeneralConst.PREF_REMINDERDAY,"0");
	  list_day = getResources().getStringArray(R.array.listreminderday);
	  prefReminderDay.setSummary(list_day[Integer.parseInt(ch)]);
	  prefReminderDay.setDefaultValue(ch);
	  prefReminderDay.setOnPreferenceChangeListener
					 // Смена дня напоминания
		  			 (new OnPreferenceChangeListener() { 
				   		    public boolean onPreferenceChange(Preference preference, Object newValue) {
				   		    	if ( newValue.toString().length() > 0 ) {
				   		    		prefReminderDay.setSummary(list_day[Integer.parseInt(newValue.toString())]);
				   		    		// The index is copied into reminderDay; its meaning comes from
				   		    		// the listreminderday entries.
				   		    		GeneralValues.reminderDay = Integer.parseInt(newValue.toString());
				   		    		return true;
				   		    	}
				   		    	return false;
				    	    }
		  	 			});

	  // Интервал напоминаний                                                                                                                                   
	  ch = pref.getString(GeneralConst.PREF_REMINDERHOUR,"0");
	  list_hour = getResources().getStringArray(R.array.listreminderhour);
	  prefReminderHour.setSummary(list_hour[Integer.parseInt(ch)]);
	  prefReminderHour.setDefaultValue(ch);
	  prefReminderHour.setOnPreferenceChangeListener
					 // Смена интервала напоминаний
		  			 (new OnPreferenceChangeListener() { 
				   		    public boolean onPreferenceChange(Preference preference, Object newValue) {
				   		    	if ( newValue.toString().length() > 0 ) {
				   		    		prefReminderHour.setSummary(list_hour[Integer.parseInt(newValue.toString())]);
				   		    		// The index is copied into reminderHour; its meaning comes
				   		    		// from the listreminderhour entries.
				   		    		GeneralValues.reminderHour = Integer.parseInt(newValue.toString());
				   		    		return true;
				   		    	}
				   		    	return false;
				    	    }
		  	 			});

	  // Экспорт базы в формат Gedcom
	  prefgedcomexport.setOnPreferenceClickListener
 					 // Save backup Gedcom (Экспорт базы в формат Gedcom)
		 			 (new OnPreferenceClickListener() { 
				   		    // Unlike import, export leaves runMain as it is; the IDM_EXPORT result
				   		    // has no branch in onActivityResult.
				   		    public boolean onPreferenceClick(Preference preference) {

			   		    		Intent intent= new Intent();
	            		        intent.setClass(EditPreferences.this, GedcomExport.class);
	            		        startActivityForResult(intent,GeneralConst.IDM_EXPORT);
	            		        return true;
				    	    }
		  	 			});
		
	  // Формат Gedcom (Импорт файла формата Gedcom)
	  prefgedcomimport.setOnPreferenceClickListener
 					   // Restore Gedcom (Импорт файла формата Gedcom)
					   (new OnPreferenceClickListener() {
			   		    public boolean onPreferenceClick(Preference preference) {

			   		    	// Cleared before the import screen opens, as for the folder browser
			   		    	// and unzip.
			   		    	GeneralValues.runMain = false;
			   		    	  
		   		    		Intent intent= new Intent();
		   		    		intent.setClass(EditPreferences.this, GedcomImport.class);
	 		   				startActivityForResult(intent,GeneralConst.IDM_IMPORT); // Отправляем интент
			   		    	return true;
			    	  }
		  	 	});
	  
	  // Кодировка при импорте файла формата Gedcom
	  ch = pref.getString(GeneralConst.PREF_GEDCOMCHARSET,"0");
      list_charset = getResources().getStringArray(R.array.listcharset);
      prefgedcomcharset.setSummary(list_charset[Integer.parseInt(ch)]);
      prefgedcomcharset.setDefaultValue(ch);
      prefgedcomcharset.setOnPreferenceChangeListener
				// Кодировка при импорте файла формата Gedcom
		  	   (new OnPreferenceChangeListener() { 
					   		    public boolean onPreferenceChange(Preference preference, Object newValue) {
					   		    	if ( newValue.toString().length() > 0 ) {
					   		    		
					   		    		prefgedcomcharset.setSummary(list_charset[Integer.parseInt(newValue.toString())]);

					   		    		// The charset entry text itself, not its index, goes into
					   		    		// nameCharSet for the Gedcom import.
					   		    		GeneralValues.nameCharSet = list_charset[Integer.parseInt(newValue.toString())]; // Кодировка при импорте файла формата Gedcom
					   		    		return true;
					   		    	}
					   		    	return false;
					    	   }
		  	    });

      // Создание Zip файла
      prefzip.setOnPreferenceClickListener
		 		 (new OnPreferenceClickListener() { 
					      // The IDM_ZIP result has no branch in onActivityResult.
					      public boolean onPreferenceClick(Preference preference) {
					       			Intent intent= new Intent();
					       			intent.setClass(EditPreferences.this, ZipExport.class);
					                startActivityForResult(intent,GeneralConst.IDM_ZIP);
					                return true;
			  	 	      }
	                    }
		 		 );
          
		// Распаковка Zip файла 	 		
        prefunzip.setOnPreferenceClickListener
			   	 		 (new OnPreferenceClickListener() { 
					      public boolean onPreferenceClick(Preference preference){
					       		// Cleared before the unzip screen opens, like the import and
					       		// folder picks.
					       		GeneralValues.runMain = false;
					       		Intent intent= new Intent();
					       	    intent.setClass(EditPreferences.this, ZipImport.class);
					       	    startActivityForResult(intent,GeneralConst.IDM_UNZIP); // Отправляем интент
					       	    return true;
			  	 	    }
		                }
				   	    );
	  
		// Внешний вид заголовков, окон, меню, кнопок, шрифтов
	  prefAppearance.setOnPreferenceClickListener
					   (new OnPreferenceClickListener() {
			   		    // Opened with startActivity, so no result comes back to this screen.
			   		    public boolean onPreferenceClick(Preference preference) {
			   		    	Intent intent= new Intent();
		   		    		intent.setClass(EditPreferences.this, EditAppearance.class);
	 		   				startActivity(intent);
			   		    	return true;
			    	  }
		  	 	});

	  // Информация о владельце базы
	  prefOwner.setTitle(pref.getString(GeneralConst.PREF_OWNERNAME,getResources().getString(R.string.owner_name)));
	  prefOwner.setSummary(pref.getString(GeneralConst.PREF_OWNERADRS,getResources().getString(R.string.owner_adrs)));
	  prefOwner.setOnPreferenceClickListener
					   (new OnPreferenceClickListener() {
			   		    public boolean onPreferenceClick(Preference preference) {
			   		    	Intent intent= new Intent();
		   		    		intent.setClass(EditPreferences.this, EditOwner.class);
	 		   				startActivity(intent);
			   		    	return true;
			    	  }
		  	 	});

  	  // Raised on every open of the screen, before any setting has been changed.
  	  GeneralValues.reLoadPref = true;	 	
	}
		
	/**
	 * Adds nothing to the base lifecycle step.
	 */
	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
		// Raised again when the screen leaves view, so changes made during this visit are flagged
		// too.
		GeneralValues.reLoadPref = true;	
	}

	public void onDestroy( ) {
	    // Unregistering before super.onDestroy stops change callbacks from reaching a destroyed
	    // activity.
	    PreferenceManager.getDefaultSharedPreferences(getBaseContext()).unregisterOnSharedPreferenceChangeListener(this);
	    super.onDestroy( );
	    GeneralValues.reLoadPref = true;		    	
	}
	
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        
    	// Cancelled or failed results are ignored; for an OK result the "file" extra is read
    	// before the request code is checked, and only IDM_OPEN acts on it.
    	if (resultCode == RESULT_OK) {
		    SharedPreferences pref;
		    String file = ""; 
    		
    		//Выбор директории
   		   	file = intent.getExtras().getString("file");
    		
            if ( requestCode == GeneralConst.IDM_OPEN ) {
   		    	
   		    	// The comparison ignores case, so a returned path differing from currentDir only
   		    	// in letter case is treated as unchanged and nothing is saved.
   		    	if (!file.equalsIgnoreCase(currentDir)) {
   		    		pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());							        
	    			SharedPreferences.Editor ed = pref.edit();
	    			ed.putString(GeneralConst.PREF_DIRDEFAULT, file); 
	    			// commit writes synchronously, so the new folder is stored before the summary
	    			// and flags are updated.
	    			ed.commit();
	    	        
	    			Preference buttonDirDefaultee = findPreference(GeneralConst.PREF_DIRDEFAULT); // получаем кнопку по имени
	    			buttonDirDefaultee.setSummary(file);	// выводим путь к папке в summary
	    			
		            // Changing the main folder both reloads the base and repaints the main window.
		            GeneralValues.reLoadBase = true; // После изменения текущей директории перечитываем базу

		            GeneralValues.rePaintScreen = true;// После изменения текущей директории перерисовываем главное окно

	    			toast(file);
   		    	} 
   		    	return;
	        }
        }
    }
    
	// Отслеживание изменения настроек
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		
		Log.v("===", "=== onSharedPreferenceChanged = ");
		
		// findPreference returns null for a key with no row on this screen, and null fails the
		// instanceof test, so such keys are skipped.
		Preference pref = findPreference(key);
		if (pref instanceof EditTextPreference) {
			EditTextPreference etp = (EditTextPreference) pref;
			Log.v("===", "=== onSharedPreferenceChanged = "+etp.getText());
            // Only the protocol path row is handled; its summary and GeneralValues.chatPath both
            // take the newly entered text.
            if(pref.getKey().equalsIgnoreCase(GeneralConst.PREF_CHAT)){
	 		            pref.setSummary(etp.getText());
	 		            GeneralValues.chatPath = etp.getText();
            }
	    }
    }

	public void toast(String msg)
	{
		// The application context is used and the message shows for the short duration.
		Toast toast = Toast.makeText(this.getApplicationContext(),msg,Toast.LENGTH_SHORT);
		toast.show();
	} 		    
}
