package ru.org.brivibex;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

/**
 * Extending Application lets the instance methods below call getPackageManager, startActivity and
 * getApplicationContext on this object; the static helpers need no instance.
 */
public class GeneralUtils extends Application {
	private static String TAG = "FAMILYTREELOG1";
	// Парметры формата даты
	// -------------------------------------------------------------------------------------------
	/** Формат даты и времени. */
	public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
	/** Формат даты. */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Возвращает текст с HTML тэгами для построения ШАРА
	 * @return
	 */
	public static String Begin3DHTML(){
		// The head holds a reset of default margins and fonts, header styles, a spin animation, a
		// 3D perspective on the body, and the same block and ring classes as BeginHTML; the
		// returned text ends with an opened body and no closing tags.
		String htmlS="";
		htmlS="";
		htmlS=htmlS+"<?xml version='1.0' encoding='UTF-8' ?>";
		htmlS=htmlS+"<html><head>";
		htmlS=htmlS+"<meta http-equiv='content-type' content='text/html;charset=UTF-8'>";
		htmlS=htmlS+"</head>";
		htmlS=htmlS+"<style type='text/css'>";
		htmlS=htmlS+"html{color:#000;background:#ffffff;}";
		htmlS=htmlS+"a{cursor:pointer;}";
		htmlS=htmlS+"html,body,div,dl,dt,dd,ul,ol,li,h1,h2,h3,h4,h5,h6,pre,code,form,fieldset,legend,";
		htmlS=htmlS+"input,textarea,p,blockquote,th,td{margin:0;padding:0;}";
		htmlS=htmlS+"table{border-collapse:collapse;border-spacing:0;}";
		htmlS=htmlS+"fieldset,img{border:0;}";
		htmlS=htmlS+"address,caption,cite,code,dfn,em,strong,th,var{font-style:normal;font-weight:normal;}";
		htmlS=htmlS+"li{list-style:none;}";
		htmlS=htmlS+"caption,th{text-align:left;}";
		htmlS=htmlS+"q:before,q:after{content:'';}";
		htmlS=htmlS+"abbr,acronym {border:0;font-variant:normal;}";
		htmlS=htmlS+"sup {vertical-align:text-top;}";
		htmlS=htmlS+"sub {vertical-align:text-bottom;}";
		htmlS=htmlS+"input,textarea,select{font-family:inherit;font-size:inherit;font-weight:inherit;outline-style:none;outline-width:0pt;}";
		htmlS=htmlS+"legend{color:#000;}";
		htmlS=htmlS+"a:focus,object,h1,h2,h3,h4,h5,h6{-moz-outline-style: none; border:0px;}";
		htmlS=htmlS+"strong {font-weight: bold;}";

		htmlS=htmlS+"body, html {";
		htmlS=htmlS+"overflow: hidden;";
		htmlS=htmlS+"font-family: Helvetica, Arial, sans-serif;";
		htmlS=htmlS+"color: #000;";
		htmlS=htmlS+"font-size: 11px;";
		htmlS=htmlS+"width: 100%;";
		htmlS=htmlS+"height: 100%;";
		htmlS=htmlS+"background: #ffffff;";
		htmlS=htmlS+"}";

		htmlS=htmlS+"header {";
		htmlS=htmlS+"position: relative;";
		htmlS=htmlS+"width: 100%;";
		htmlS=htmlS+"height: 35px;";
		htmlS=htmlS+"margin: 0;";
		htmlS=htmlS+"overflow: hidden;";
		htmlS=htmlS+"z-index: 5;";
		htmlS=htmlS+"line-height: 35px;";
		htmlS=htmlS+"background: rgba( 0, 0, 0, 0.3 );";
		htmlS=htmlS+"color: #fff;";
		htmlS=htmlS+"-webkit-transition: height .22s ease-out;";
		htmlS=htmlS+"-moz-transition: height .22s ease-out;";
		htmlS=htmlS+"-o-transition: height .22s ease-out;";
		htmlS=htmlS+"transition: height .22s ease-out;";
		htmlS=htmlS+"}";

		htmlS=htmlS+"header h1 {";
		htmlS=htmlS+"margin: 0 10px;";
		htmlS=htmlS+"float: left;";
		htmlS=htmlS+"font-family: Armata, Helvetica, Arial, sans-serif;";
		htmlS=htmlS+"font-size: 18px;";
		htmlS=htmlS+"line-height: 35px;";
		htmlS=htmlS+"}";

		htmlS=htmlS+"header .attribution {";
		htmlS=htmlS+"color: #eee;";
		htmlS=htmlS+"font-size: 13px;";
		htmlS=htmlS+"line-height: 35px;";
		htmlS=htmlS+"float: left;";
		htmlS=htmlS+"}";

		htmlS=htmlS+"header .attribution a {";
		htmlS=htmlS+"color: #fbb9b9;";
		htmlS=htmlS+"text-decoration: none;";
		htmlS=htmlS+"font-weight: bold;";
		htmlS=htmlS+"}";

		htmlS=htmlS+"header .attribution a:hover {";
		htmlS=htmlS+"color: #fff;";
		htmlS=htmlS+"}";

		htmlS=htmlS+"header .share div {";
		htmlS=htmlS+"float: right;";
		htmlS=htmlS+"}";

		htmlS=htmlS+"header .share .twitter {";
		htmlS=htmlS+"margin-top: 7px;";
		htmlS=htmlS+"margin-right: 20px;";
		htmlS=htmlS+"}";

		htmlS=htmlS+"header .share .plusone {";
		htmlS=htmlS+"margin-top: 7px;";
		htmlS=htmlS+"}";

		htmlS=htmlS+"header .share .facebook {";
		htmlS=htmlS+"margin-top: 7px;";
		htmlS=htmlS+"margin-right: 140px;";
		htmlS=htmlS+"}";

		// spin turns an element once around its vertical axis; each prefixed copy repeats the same
		// two keyframes for engines that read only their own prefix.
		htmlS=htmlS+"@-webkit-keyframes spin {";
		htmlS=htmlS+"0% { -webkit-transform: rotateY( 0deg ); }";
		htmlS=htmlS+"100% { -webkit-transform: rotateY( 360deg ); }";
		htmlS=htmlS+"}";

		htmlS=htmlS+"@-moz-keyframes spin {";
		htmlS=htmlS+"0% { -moz-transform: rotateY( 0deg ); }";
		htmlS=htmlS+"100% { -moz-transform: rotateY( 360deg ); }";
		htmlS=htmlS+"}";

		htmlS=htmlS+"@-ms-keyframes spin {";
		htmlS=htmlS+"0% { -ms-transform: rotateY( 0deg ); }";
		htmlS=htmlS+"100% { -ms-transform: rotateY( 360deg ); }";
		htmlS=htmlS+"}";

		htmlS=htmlS+"@-o-keyframes spin {";
		htmlS=htmlS+"0% { -o-transform: rotateY( 0deg ); }";
		htmlS=htmlS+"100% { -o-transform: rotateY( 360deg ); }";
		htmlS=htmlS+"}";

		htmlS=htmlS+"@keyframes spin {";
		htmlS=htmlS+"0% { transform: rotateY( 0deg ); }";
		htmlS=htmlS+"100% { transform: rotateY( 360deg ); }";
		htmlS=htmlS+"}";

		// Perspective on the body gives depth to the 3D transforms of its descendants, viewed from
		// the left edge one fifth of the way down.
		htmlS=htmlS+"body {";
		htmlS=htmlS+"-webkit-perspective: 3000px;";
		htmlS=htmlS+"-moz-perspective: 3000px;";
		htmlS=htmlS+"-ms-perspective: 3000px;";
		htmlS=htmlS+"-o-perspective: 3000px;";
		htmlS=htmlS+"perspective: 3000px;";
		htmlS=htmlS+"-webkit-perspective-origin: 0 20%;";
		htmlS=htmlS+"-moz-perspective-origin: 0 20%;";
		htmlS=htmlS+"-ms-perspective-origin: 0 20%;";
		htmlS=htmlS+"-o-perspective-origin: 0 20%;";
		htmlS=htmlS+"perspective-origin: 0 20%;";
		htmlS=htmlS+"}";

		// Any element with class tree turns a full circle every 18 seconds around its top center,
		// and preserve-3d keeps the translate and rotate transforms of the Draw3DHMen wrappers in
		// 3D space instead of flattening them.
		htmlS=htmlS+".tree {";
		htmlS=htmlS+"margin: 0 auto;";
		htmlS=htmlS+"position: relative;";
		htmlS=htmlS+"-webkit-animation: spin 18s infinite linear;";
		htmlS=htmlS+"-moz-animation: spin 18s infinite linear;";
		htmlS=htmlS+"-ms-animation: spin 18s infinite linear;";
		htmlS=htmlS+"-o-animation: spin 18s infinite linear;";
		htmlS=htmlS+"animation: spin 18s infinite linear;";
		htmlS=htmlS+"-webkit-transform-origin: 50% 0;";
		htmlS=htmlS+"-moz-transform-origin: 50% 0;";
		htmlS=htmlS+"-ms-transform-origin: 50% 0;";
		htmlS=htmlS+"-o-transform-origin: 50% 0;";
		htmlS=htmlS+"transform-origin: 50% 0;";
		htmlS=htmlS+"-webkit-transform-style: preserve-3d;";
		htmlS=htmlS+"-moz-transform-style: preserve-3d;";
		htmlS=htmlS+"-ms-transform-style: preserve-3d;";
		htmlS=htmlS+"-o-transform-style: preserve-3d;";
		htmlS=htmlS+"transform-style: preserve-3d;";
		htmlS=htmlS+"}";

		// All descendants of tree are placed absolutely and transform around their top-left
		// corner, so a wrapper's translate3d alone decides where its block sits.
		htmlS=htmlS+".tree * {";
		htmlS=htmlS+"position: absolute;";
		htmlS=htmlS+"-webkit-transform-origin: 0 0;";
		htmlS=htmlS+"-moz-transform-origin: 0 0;";
		htmlS=htmlS+"-ms-transform-origin: 0 0;";
		htmlS=htmlS+"-o-transform-origin: 0 0;";
		htmlS=htmlS+"transform-origin: 0 0;";
		htmlS=htmlS+"}";

		htmlS=htmlS+".shadow {";
		htmlS=htmlS+"background:#bbb;";
		htmlS=htmlS+"border:1px solid #ddd;";
		htmlS=htmlS+"width:200px;";
		htmlS=htmlS+"}";

		// blockm, blockw and blockn are the backgrounds the draw methods pick for sex code 0, 1
		// and any other value; the -3px offsets shift each block up and left within its position.
		htmlS=htmlS+".blockm {";
		htmlS=htmlS+"background:#00ffff;";
		htmlS=htmlS+"border:1px solid #6b6b6b;";
		htmlS=htmlS+"position:relative;";
		htmlS=htmlS+"padding:5px;";
		htmlS=htmlS+"top:-3px;";
		htmlS=htmlS+"left:-3px;";
		htmlS=htmlS+"}";

		htmlS=htmlS+".blockw {";
		htmlS=htmlS+"background:#ffc0cb;";
		htmlS=htmlS+"border:1px solid #6b6b6b;";
		htmlS=htmlS+"position:relative;";
		htmlS=htmlS+"padding:5px;";
		htmlS=htmlS+"top:-3px;";
		htmlS=htmlS+"left:-3px;";
		htmlS=htmlS+"}";

		htmlS=htmlS+".blockr {";
		htmlS=htmlS+"background:#0fc;";
		htmlS=htmlS+"border:1px solid #6b6b6b;";
		htmlS=htmlS+"position:relative;";
		htmlS=htmlS+"padding:5px;";
		htmlS=htmlS+"top:-3px;";
		htmlS=htmlS+"left:-3px;";
		htmlS=htmlS+"}";

		htmlS=htmlS+".blockn {";
		htmlS=htmlS+"background:#8f8989;";
		htmlS=htmlS+"border:1px solid #6b6b6b;";
		htmlS=htmlS+"position:relative;";
		htmlS=htmlS+"padding:5px;";
		htmlS=htmlS+"top:-3px;";
		htmlS=htmlS+"left:-3px;";
		htmlS=htmlS+"}";

		// The round classes go on the 32-pixel icons: roundm, roundw and roundn match the sex
		// colors, and roundb gives a black ring when death text is present.
		htmlS=htmlS+".roundn {";
		htmlS=htmlS+"border-radius: 5px";
		htmlS=htmlS+"border: 3px solid #d0d3db";
		htmlS=htmlS+"box-shadow: 0 0 7px #666";
		htmlS=htmlS+"radius: 16px";
		htmlS=htmlS+"}";

		htmlS=htmlS+".roundm {";
		htmlS=htmlS+"border-radius: 5px";
		htmlS=htmlS+"border: 3px solid #00ffff";
		htmlS=htmlS+"box-shadow: 0 0 7px #666";
		htmlS=htmlS+"radius: 16px";
		htmlS=htmlS+"}";

		htmlS=htmlS+".roundw {";
		htmlS=htmlS+"border-radius: 5px";
		htmlS=htmlS+"border: 3px solid #ffc0cb";
		htmlS=htmlS+"box-shadow: 0 0 7px #666";
		htmlS=htmlS+"radius: 16px";
		htmlS=htmlS+"}";

		htmlS=htmlS+".roundb {";
		htmlS=htmlS+"border-radius: 5px";
		htmlS=htmlS+"border: 3px solid black";
		htmlS=htmlS+"box-shadow: 0 0 7px #666";
		htmlS=htmlS+"radius: 16px";
		htmlS=htmlS+"}";
		htmlS=htmlS+"</style>";
		htmlS=htmlS+"<body>";										

		return htmlS;
	}
	/**
	 * Возвращает начало HTML-страницы со стилями блоков
	 * @return
	 */
	public static String BeginHTML(){
		// Carries only the block and ring classes, without the reset, header, animation and
		// perspective rules, for the flat layout in which DrawHMen places blocks by absolute LEFT
		// and TOP; it too ends with an opened body.
		String htmlS="";
		htmlS="<?xml version='1.0' encoding='UTF-8' ?>";
		htmlS=htmlS+"<html><head>";
		htmlS=htmlS+"<meta http-equiv='content-type' content='text/html;charset=UTF-8'>";
		htmlS=htmlS+"</head>";
		htmlS=htmlS+"<style type='text/css'>";
		htmlS=htmlS+".shadow {";
		htmlS=htmlS+"background:#bbb;";
		htmlS=htmlS+"border:1px solid #ddd;";
		htmlS=htmlS+"width:200px;";
		htmlS=htmlS+"}";

		htmlS=htmlS+".blockm {";
		htmlS=htmlS+"background:#00ffff;";
		htmlS=htmlS+"border:1px solid #6b6b6b;";
		htmlS=htmlS+"position:relative;";
		htmlS=htmlS+"padding:5px;";
		htmlS=htmlS+"top:-3px;";
		htmlS=htmlS+"left:-3px;";
		htmlS=htmlS+"}";

		htmlS=htmlS+".blockw {";
		htmlS=htmlS+"background:#ffc0cb;";
		htmlS=htmlS+"border:1px solid #6b6b6b;";
		htmlS=htmlS+"position:relative;";
		htmlS=htmlS+"padding:5px;";
		htmlS=htmlS+"top:-3px;";
		htmlS=htmlS+"left:-3px;";
		htmlS=htmlS+"}";

		htmlS=htmlS+".blockr {";
		htmlS=htmlS+"background:#0fc;";
		htmlS=htmlS+"border:1px solid #6b6b6b;";
		htmlS=htmlS+"position:relative;";
		htmlS=htmlS+"padding:5px;";
		htmlS=htmlS+"top:-3px;";
		htmlS=htmlS+"left:-3px;";
		htmlS=htmlS+"}";

		htmlS=htmlS+".blockn {";
		htmlS=htmlS+"background:#8f8989;";
		htmlS=htmlS+"border:1px solid #6b6b6b;";
		htmlS=htmlS+"position:relative;";
		htmlS=htmlS+"padding:5px;";
		htmlS=htmlS+"top:-3px;";
		htmlS=htmlS+"left:-3px;";
		htmlS=htmlS+"}";

		htmlS=htmlS+".roundn {";
		htmlS=htmlS+"border-radius: 5px; /* Радиус скругления */";
		htmlS=htmlS+"border: 3px solid #d0d3db; /* Параметры рамки */";
		htmlS=htmlS+"box-shadow: 0 0 7px #666; /* Параметры тени */";
		htmlS=htmlS+"radius: 16px";
		htmlS=htmlS+"}";

		htmlS=htmlS+".roundm {";
		htmlS=htmlS+"border-radius: 5px; /* Радиус скругления */";
		htmlS=htmlS+"border: 3px solid #00ffff; /* Параметры рамки */";
		htmlS=htmlS+"box-shadow: 0 0 7px #666; /* Параметры тени */";
		htmlS=htmlS+"radius: 16px";
		htmlS=htmlS+"}";

		htmlS=htmlS+".roundw {";
		htmlS=htmlS+"border-radius: 5px; /* Радиус скругления */";
		htmlS=htmlS+"border: 3px solid #ffc0cb; /* Параметры рамки */";
		htmlS=htmlS+"box-shadow: 0 0 7px #666; /* Параметры тени */";
		htmlS=htmlS+"radius: 16px";
		htmlS=htmlS+"}";

		htmlS=htmlS+".roundb {";
		htmlS=htmlS+"border-radius: 5px; /* Радиус скругления */";
		htmlS=htmlS+"border: 3px solid black; /* Параметры рамки */";
		htmlS=htmlS+"box-shadow: 0 0 7px #666; /* Параметры тени */";
		htmlS=htmlS+"radius: 16px";
		htmlS=htmlS+"}";
		htmlS=htmlS+"</style>";
		htmlS=htmlS+"<body>";										

		return htmlS;
	}

	/**
	 * Рисует квадратный блок с фотографией
	 * @param Index
	 * @param X
	 * @param Y
	 * @param Person
	 * @param Birth
	 * @param Death
	 * @param Sexs
	 * @return
	 */
	public static String DrawHMen(int Index, int X, int Y, String Person, String Birth, String Death, int Sexs){
		// The result is one 180 by 60 pixel box at X, Y holding an icon, the name and the life
		// years in italics.
		String baseUrlFot = "file://";
		String sIcon="";
		String sIconF="";
		String htmlcode="";

		// The photo lookup uses the raw name, before escaping, as the file name under fotoPath.
		File sourceFile = new File(GeneralValues.fotoPath+Person+".jpg");
		// htmlEncode turns <, >, & and quotes into entities, so a name or date cannot open or
		// close tags in the result.
		Person = TextUtils.htmlEncode(Person);
		Birth = TextUtils.htmlEncode(Birth);
		Death = TextUtils.htmlEncode(Death);

		// Sex code 0 picks blockm, 1 picks blockw and anything else, such as the -1 from
		// SexPerson, picks blockn; inside each, an existing photo wins over mainPath's empty.png,
		// and non-blank death text forces the black roundb ring. For example, code 1 with no photo
		// and blank death gives a blockw box with empty.png in a roundw ring.
		if (Sexs==0){
			htmlcode="<div class='blockm' style='POSITION:absolute;LEFT:"+X+"px;TOP:"+Y+"px;WIDTH:180px;HEIGHT:60px'>";
			if (sourceFile.exists()) {
				if (Death.trim().length()>0) {
					sIconF=GeneralValues.fotoPath+Person+".jpg";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundb\">";
				} else {
					sIconF=GeneralValues.fotoPath+Person+".jpg";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundm\">";
				}
			} else {
				if (Death.trim().length()>0) {
					sIconF=GeneralValues.mainPath+"empty.png";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundb\">";
				} else {
					sIconF=GeneralValues.mainPath+"empty.png";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundm\">";
				}
			}
		} else
		if (Sexs==1) {
			sIcon="";
			htmlcode="<div class='blockw' style='POSITION:absolute;LEFT:"+X+"px;TOP:"+Y+"px;WIDTH:180px;HEIGHT:60px'>";
			if (sourceFile.exists()){
				if (Death.trim().length()>0) {
					sIconF=GeneralValues.fotoPath+Person+".jpg";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundb\">";
				} else {
					sIconF=GeneralValues.fotoPath+Person+".jpg";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundw\">";
				}
			} else {
				if (Death.trim().length()>0) {
					sIconF=GeneralValues.mainPath+"empty.png";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundb\">";
				} else {
					sIconF=GeneralValues.mainPath+"empty.png";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundw\">";
				}
			}
		} else {
			sIcon="";
			htmlcode="<div class='blockn' style='POSITION:absolute;LEFT:"+X+"px;TOP:"+Y+"px;WIDTH:180px;HEIGHT:60px'>";
			if (sourceFile.exists()){
				if (Death.trim().length()>0) {
					sIconF=GeneralValues.fotoPath+Person+".jpg";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundb\">";
				} else {
					sIconF=GeneralValues.fotoPath+Person+".jpg";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundn\">";
				}
			} else {
				if (Death.trim().length()>0) {
					sIconF=GeneralValues.mainPath+"empty.png";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundb\">";
				} else {
					sIconF=GeneralValues.mainPath+"empty.png";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundn\">";
				}
			}
		}

		// Font attributes come from three code settings in GeneralValues; each is added only when
		// its code maps to something, so default codes leave no font tag at all.
		String htmlAttributes="";

		String fontName = getiFontName(GeneralValues.fontnametree);
		if (fontName!="") {
			htmlAttributes=" face='"+fontName+"'";
		}

		String fontStyle = getiFontStyle(GeneralValues.fontstyletree);
		if (fontStyle!="") {
			htmlAttributes=htmlAttributes+" style='"+fontStyle+"'";
		}

		// Size code 2 or an unknown code maps to 0 and adds no size; other codes give a relative
		// size with + written for positives, so code 4 yields size=+2 and code 0 yields size=-2.
		int textSize = getiFontSize(GeneralValues.fontsizetree);
		if (textSize != 0){
			if (textSize>0) {
				htmlAttributes=htmlAttributes+" size=+"+textSize;
			} else
			{
				htmlAttributes=htmlAttributes+" size="+textSize;
			}
		}

		// The font tag is opened here and closed below under the same test on htmlAttributes,
		// which keeps the tags balanced.
		if (!htmlAttributes.equals("")){
			htmlcode=htmlcode+sIcon+"<font"+htmlAttributes+">"+Person;
		} else
		{
			htmlcode=htmlcode+sIcon+""+Person;
		}
		// Birth and death are already escaped at this point; with birth 1850 and death 1910 this
		// appends <br><i>(1850-1910)</i>.
		htmlcode=htmlcode+"<br><i>"+DateName(Birth,Death)+"</i>";

		if (!htmlAttributes.equals("")){
			htmlcode=htmlcode+"</font>";
		} 

		htmlcode=htmlcode+"</div>";
		return htmlcode;
	}

	/**
	 * Случайный положительный угол
	 * @return
	 */
	public static double randomUgol(){
		// nextInt(3600) gives 0 to 3599, and dividing by 10 yields 0 to 359; a draw of 2347, say,
		// becomes 234.0.
		Random rnd = new Random(new Date().getTime());
		int sgTrend = 10;
		int isgTrend = 3600;

		// целочисленное деление: угол в целых градусах
		double randomN = rnd.nextInt(isgTrend)/sgTrend;

		return randomN;
	}
	/**
	 * Случайный уклон
	 * @return
	 */
	public static double randomIncline(){
		// nextInt(1500) divided by 100 gives a whole number from 0 to 14, so a draw of 1499
		// becomes 14.0; Draw3DHMen negates it into a tilt of 0 to -14 degrees.
		Random rnd = new Random(new Date().getTime());
		int sgTrend = 100;
		int isgTrend = 1500;

		// целочисленное деление: уклон в целых градусах
		double randomN = rnd.nextInt(isgTrend)/sgTrend;

		return randomN;
	}

	/**
	 * Случайное число до значения
	 * @param trend
	 * @return
	 */
	public static double randomDouble(int trend){
		// trend must be positive, as Random.nextInt throws IllegalArgumentException otherwise; the
		// result is a whole number from 0 to trend-1 held as a double.
		Random rnd = new Random(new Date().getTime());

		double randomN = rnd.nextInt(trend);

		return randomN;
	}

	/**
	 * Рисует квадратный блок с фотографией 3D
	 * @param Index
	 * @param X
	 * @param Y
	 * @param Person
	 * @param Birth
	 * @param Death
	 * @param Sexs
	 * @param delta
	 * @return
	 */
	public static String Draw3DHMen(int Index, int X, int Y, String Person, String Birth, String Death, int Sexs, int delta){
		// The outer wrapper is a 200 by 26 pixel box moved and turned by CSS transforms; the
		// colored block sits inside it with no LEFT or TOP, so the wrapper alone places it.
		Log.v("===", "=== Draw3DHMen === "+ Person);
		String baseUrlFot = "file://";
		String sIcon="";
		String sIconF="";
		String htmlcode="";
		String shirine="200px";
		String visotea="26px";

		double randomN = randomUgol();
		double randomN2 = -randomIncline();
		String style=" style=\"";
		style=style+"width:"+shirine+";height:"+visotea+";transform:";
		// The horizontal offset is screenMean plus 50 pixels per step of delta, and the vertical
		// one is Y/3 by integer division before the cast; with screenMean 400, delta 2 and Y 301
		// this writes translate3d(500.0px,100.0px,0px).
		style=style+"translate3d("+((double)(GeneralValues.screenMean+(delta*50)))+"px,"+((double)(Y/3))+"px,0px)";
		style=style+" rotateX(0deg)";
		// Each block gets its own random turn about the vertical axis and tilt about the screen
		// axis, so blocks face different ways around the tree.
		style=style+" rotateY("+randomN+"deg)";
		style=style+" rotateZ("+randomN2+"deg);";
		style=style+"\"";

		String htmlcode1="<div"+style+">";

		File sourceFile = new File(GeneralValues.fotoPath+Person+".jpg");
		Person = TextUtils.htmlEncode(Person);
		Birth = TextUtils.htmlEncode(Birth);
		Death = TextUtils.htmlEncode(Death);

		if (Sexs==0){
			htmlcode="<div class='blockm' style='POSITION:absolute;WIDTH:180px;HEIGHT:60px'>";
			if (sourceFile.exists()) {
				if (Death.trim().length()>0) {
					sIconF=GeneralValues.fotoPath+Person+".jpg";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundb\">";
				} else {
					sIconF=GeneralValues.fotoPath+Person+".jpg";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundm\">";
				}
			} else {
				if (Death.trim().length()>0) {
					sIconF=GeneralValues.mainPath+"empty.png";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundb\">";
				} else {
					sIconF=GeneralValues.mainPath+"empty.png";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundm\">";
				}
			}
		} else
		if (Sexs==1) {
			sIcon="";
			htmlcode="<div class='blockw' style='POSITION:absolute;WIDTH:180px;HEIGHT:60px'>";
			if (sourceFile.exists()){
				if (Death.trim().length()>0) {
					sIconF=GeneralValues.fotoPath+Person+".jpg";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundb\">";
				} else {
					sIconF=GeneralValues.fotoPath+Person+".jpg";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundw\">";
				}
			} else {
				if (Death.trim().length()>0) {
					sIconF=GeneralValues.mainPath+"empty.png";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundb\">";
				} else {
					sIconF=GeneralValues.mainPath+"empty.png";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundw\">";
				}
			}
		} else {
			sIcon="";
			htmlcode="<div class='blockn' style='POSITION:absolute;WIDTH:180px;HEIGHT:60px'>";
			if (sourceFile.exists()){
				if (Death.trim().length()>0) {
					sIconF=GeneralValues.fotoPath+Person+".jpg";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundb\">";
				} else {
					sIconF=GeneralValues.fotoPath+Person+".jpg";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundn\">";
				}
			} else {
				if (Death.trim().length()>0) {
					sIconF=GeneralValues.mainPath+"empty.png";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundb\">";
				} else {
					sIconF=GeneralValues.mainPath+"empty.png";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundn\">";
				}
			}
		}

		String htmlAttributes="";

		String fontName = getiFontName(GeneralValues.fontnametree);
		if (fontName!="") {
			htmlAttributes=" face='"+fontName+"'";
		}

		String fontStyle = getiFontStyle(GeneralValues.fontstyletree);
		if (fontStyle!="") {
			htmlAttributes=htmlAttributes+" style='"+fontStyle+"'";
		}

		int textSize = getiFontSize(GeneralValues.fontsizetree);
		if (textSize != 0){
			if (textSize>0) {
				htmlAttributes=htmlAttributes+" size=+"+textSize;
			} else
			{
				htmlAttributes=htmlAttributes+" size="+textSize;
			}
		}

		if (!htmlAttributes.equals("")){
			htmlcode=htmlcode+sIcon+"<font"+htmlAttributes+">"+Person;
		} else
		{
			htmlcode=htmlcode+sIcon+""+Person;
		}
		htmlcode=htmlcode+"<br><i>"+DateName(Birth,Death)+"</i>";

		if (!htmlAttributes.equals("")){
			htmlcode=htmlcode+"</font>";
		} 

		htmlcode=htmlcode+"</div>";
		// The inner block is closed above; here it is wrapped in the transformed outer div, and
		// that div is closed too.
		htmlcode=htmlcode1+htmlcode+"</div>";
		return htmlcode;
	}

	/**
	 * Возвращает годы жизни в скобках
	 * @param Birth
	 * @param Death
	 */
	public static String DateName(String Birth,String Death){
		// Emptiness is judged on trimmed text, but the untrimmed values are appended. Both blank
		// gives an empty string with no brackets, birth only gives (1850), and death only gives
		// (-1910); a null argument throws NullPointerException on trim.
		String htmlcode="";
		if (Birth.trim().length()>0 || Death.trim().length()>0) {
			htmlcode="(";
			if (Birth.trim().length()>0) htmlcode=htmlcode+Birth;
			if (Death.trim().length()>0) htmlcode=htmlcode+"-"+Death;
			htmlcode=htmlcode+")";
		}

		return htmlcode;
	}

	/**
	 * Возвращает HTML-тэг иконки лица
	 * @param Person
	 * @param Birth
	 * @param Death
	 * @param Sexs
	 * @return
	 */
	public static String DrawIcon(String Person, String Birth, String Death, int Sexs){
		// Picks the same icon and ring class as DrawHMen by the same sex, photo and death tests,
		// and returns only the img tag.
		String baseUrlFot = "file://";
		String sIcon="";
		String sIconF="";

		File sourceFile = new File(GeneralValues.fotoPath+Person+".jpg");
		Person = TextUtils.htmlEncode(Person);

		if (Sexs==0){
			if (sourceFile.exists()) {
				if (Death.trim().length()>0) {
					sIconF=GeneralValues.fotoPath+Person+".jpg";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundb\">";
				} else {
					sIconF=GeneralValues.fotoPath+Person+".jpg";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundm\">";
				}
			} else {
				if (Death.trim().length()>0) {
					sIconF=GeneralValues.mainPath+"empty.png";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundb\">";
				} else {
					sIconF=GeneralValues.mainPath+"empty.png";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundm\">";
				}
			}
		} else
		if (Sexs==1) {
			sIcon="";
			if (sourceFile.exists()){
				if (Death.trim().length()>0) {
					sIconF=GeneralValues.fotoPath+Person+".jpg";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundb\">";
				} else {
					sIconF=GeneralValues.fotoPath+Person+".jpg";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundw\">";
				}
			} else {
				if (Death.trim().length()>0) {
					sIconF=GeneralValues.mainPath+"empty.png";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundb\">";
				} else {
					sIconF=GeneralValues.mainPath+"empty.png";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundw\">";
				}
			}
		} else {
			sIcon="";
			if (sourceFile.exists()){
				if (Death.trim().length()>0) {
					sIconF=GeneralValues.fotoPath+Person+".jpg";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundb\">";
				} else {
					sIconF=GeneralValues.fotoPath+Person+".jpg";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundn\">";
				}
			} else {
				if (Death.trim().length()>0) {
					sIconF=GeneralValues.mainPath+"empty.png";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundb\">";
				} else {
					sIconF=GeneralValues.mainPath+"empty.png";
					sIcon="<img src='"+baseUrlFot+sIconF+"' witdth=32 height=32 align=left class=\"roundn\">";
				}
			}
		}

		return sIcon;
	}

	/**
	 * Рисует ячейку таблицы с именем и годами жизни
	 * @param Person
	 * @param Birth
	 * @param Death
	 * @param Sexs
	 * @return
	 */
	public static String DrawMenRing(String Person, String Birth, String Death, int Sexs){
		// The cell background uses the same three colors as blockm, blockw and blockn, chosen by
		// the same sex codes.
		String htmlcode="";

		if (Sexs==0){
			htmlcode="<td bgcolor=#00ffff>";
		} else
		if (Sexs==1) {
			htmlcode="<td bgcolor=#ffc0cb>";
		} else
		{
			htmlcode="<td bgcolor=#8f8989>";
		}

		// иконка в ячейку не выводится
		DrawIcon(Person,Birth,Death,Sexs);
		Person = TextUtils.htmlEncode(Person);
		Birth = TextUtils.htmlEncode(Birth);
		Death = TextUtils.htmlEncode(Death);

		String htmlAttributes="";

		String fontName = getiFontName(GeneralValues.fontnametree);
		if (fontName!="") {
			htmlAttributes=" face='"+fontName+"'";
		}

		String fontStyle = getiFontStyle(GeneralValues.fontstyletree);
		if (fontStyle!="") {
			htmlAttributes=htmlAttributes+" style='"+fontStyle+"'";
		}

		int textSize = getiFontSize(GeneralValues.fontsizetree);
		if (textSize != 0){
			if (textSize>0) {
				htmlAttributes=htmlAttributes+" size=+"+textSize;
			} else
			{
				htmlAttributes=htmlAttributes+" size="+textSize;
			}
		}

		if (!htmlAttributes.equals("")){
			htmlcode=htmlcode+"<font"+htmlAttributes+">"+Person;
		} else
		{
			htmlcode=htmlcode+""+Person;
		}
		htmlcode=htmlcode+"<br><i>"+DateName(Birth,Death)+"</i>";

		if (!htmlAttributes.equals("")){
			htmlcode=htmlcode+"</font>";
		} 

		htmlcode=htmlcode+"</td>";
		return htmlcode;
	}

	public static String DrawMenRingG(String Person, String Birth, String Death, int Sexs){
		// Builds a compact record rather than HTML: the sex digit, the bracketed years, the name
		// and a closing semicolon, with nothing escaped. A sex code of -1 is written as 2, so -1,
		// birth 1850, no death and name Ab give 2(1850)Ab;.
		String sIcon="";

		if (Sexs==-1){
			Sexs=2;
		}

		sIcon=""+Sexs;
		sIcon=sIcon+DateName(Birth,Death);
		sIcon=sIcon+Person+";";

		return sIcon;
	}


	/**
	 * Возвращает пол
	 * @return
	 */
	public static int SexPerson(int ind,Resources res) {
		// Reads the gender text stored at ind in listGender and compares it, ignoring case, with
		// the localized male and female strings; 0 means male, 1 female and -1 anything else. An
		// ind outside the list throws IndexOutOfBoundsException.
		String SexsS = GeneralValues.listGender.get(ind);
		int rv=-1;
		if (SexsS.equalsIgnoreCase(res.getString(R.string.gender_male))) { // "Male"
			rv=0;
		} else if (SexsS.equalsIgnoreCase(res.getString(R.string.gender_female))) { // "Female"
			rv=1;
		}
		return rv;
	}

	/**
	 * find father Nama
	 * @param Nama
	 * @return
	 */
	public static int iRetrFather(String Nama){
		// Scans all of listMans in order, ignoring case, and returns the first matching index; a
		// blank or all-space name returns -1 without scanning. No gender is checked, so a father
		// is found exactly as iRetrPerson would find anyone.
		int ind=-1;
		if (Nama.trim().length()>0){
			for (int o=0; o< GeneralValues.listMans.size(); o++) {
				String FIO =  GeneralValues.listMans.get(o);
				if (FIO.equalsIgnoreCase(Nama)) {
					ind=o;
					break;
				}
			}
		}
		return ind;
	}

	/**
	 * find mother Nama
	 * @param Nama
	 * @return
	 */
	public static int iRetrMother(String Nama) {
		// The same search as iRetrFather, over the whole of listMans with no gender test.
		int ind=-1;
		if (Nama.trim().length()>0){
			for (int o=0; o< GeneralValues.listMans.size(); o++) {
				String FIO =  GeneralValues.listMans.get(o);
				if (FIO.equalsIgnoreCase(Nama)) {
					ind=o;
					break;
				}
			}
		}
		return ind;
	}

	/**
	 * find person Nama
	 * @param Nama
	 * @return
	 */
	public static int iRetrPerson(String Nama) {
		// The lookup iParentPerson uses; first match wins, ignoring case, and a blank name gives
		// -1.
		int ind=-1;
		if (Nama.trim().length()>0){
			for (int o=0; o< GeneralValues.listMans.size(); o++) {
				String FIO =  GeneralValues.listMans.get(o);
				if (FIO.equalsIgnoreCase(Nama)) {
					ind=o;
					break;
				}
			}
		}
		return ind;
	}

	/**
	 * find person Nama
	 * @param Nama
	 * @return
	 */
	public static int iRetrPersona(ArrayList<String> Persona, String Nama) {
		// Same rule as iRetrPerson but over the list passed in, which must be non-null; a null
		// entry in it would throw on equalsIgnoreCase.
		int ind=-1;
		if (Nama.trim().length()>0) {
			for (int o=0; o< Persona.size(); o++) {
				String FIO =  Persona.get(o);
				if (FIO.equalsIgnoreCase(Nama)) {
					ind=o;
					break;
				}
			}
		}
		return ind;
	}

	/**
	 * Возвращает индекс Person в строке Parent, разделённой ':'
	 * @param Person
	 * @param Parent
	 * @return
	 */
	public static int parentPerson(String Person, String Parent) {
		// Gives the zero-based position of Person in the colon-separated Parent, ignoring case:
		// Person b in A:B yields 1, and a name not present, or a blank Parent, yields -1.
		int ind=-1;
		if (Parent.trim().length()>0){
			// split drops trailing empty parts, so A:B: has two entries, while a leading colon
			// makes an empty first entry.
			String FIO[] = Parent.split(":");
			for (int o=0; o< FIO.length; o++) {
				if (FIO[o].equalsIgnoreCase(Person)) {
					ind=o;
					break;
				}
			}
		}
		return ind;
	}

	/**
	 * Возвращает индекс первого лица из строки Parent
	 * @param Parent
	 * @return
	 */
	public static int iParentPerson(String Parent) {
		// Only the first name of the colon list is resolved against listMans, so A:B returns the
		// index of A; a Parent starting with a colon gives an empty first entry and so -1.
		int ind=-1;
		if (Parent.trim().length()>0){
			String FIO[] = Parent.split(":");
			ind = iRetrPerson(FIO[0]);
		}
		return ind;
	}

	/**
	 * Проверяет, есть ли Childr в строке Parrent, разделённой ':'
	 * @param Parrent
	 * @param Childr
	 */
	public static boolean isParent(String Parrent, String Childr) {
		// Unlike parentPerson this match is exact and case-sensitive, and there is no blank check:
		// an empty Parrent splits into one empty entry, so only an empty Childr is found in it.
		boolean ind=false;

		String FIO[] = Parrent.split(":");
		for (int o=0; o< FIO.length; o++) {
			if (FIO[o].equals(Childr)) {
				ind=true;
				break;
			}
		}
		return ind;
	}

	/**
	 * Проверяет, есть ли Person в списке (пустое имя считается допустимым)
	 * @return
	 */
	public boolean isPerson(String Nama){
		// An instance method, unlike its neighbours. A blank name counts as present and returns
		// true; otherwise the result is whether listMans holds it, ignoring case.
		if (Nama.trim().length()>0){
			String FIO = Nama;
			boolean ind=false;
			for (int o=0; o< GeneralValues.listMans.size(); o++) {
				FIO =  GeneralValues.listMans.get(o);
				if (FIO.equalsIgnoreCase(Nama)) {
					ind=true;
					break;
				}
			}
			return ind;
		}
		else
		{
			return true;
		}

	}

	/**
	 * Первое слово имени
	 * @param Nama
	 * @return
	 */
	public static String FirstName(String Nama){
		// Returns the text before the first space, trimmed, or the whole input unchanged when it
		// has no space; a leading space sits at index 0 and gives an empty result.
		String F = Nama;
		int space=F.indexOf(" ");
		if (space != -1){
			F=F.substring(0,space);
			F=F.trim();
		}
		return F;
	}

	/**
	 * Часть имени после первого пробела
	 * @param Nama
	 * @return
	 */
	public static String LastName(String Nama){
		// Returns everything after the first space, trimmed, so A B C gives B C; with no space it
		// returns an empty string, not the whole input.
		int space=Nama.indexOf(" ");

		String FiO = "";
		if (space != -1){
			FiO=Nama.substring(space + 1);
			FiO=FiO.trim();
		}
		return FiO;
	}

	/**
	 * Фамилия
	 * @param Nama
	 * @return
	 */
	public static String OneName(String Nama){ // Фамилия
		// Splits on single spaces, so doubled spaces leave empty parts: A  B gives A here but an
		// empty TwoName. Text made only of spaces splits into no parts at all, since trailing
		// empty parts are dropped, and reaches the else branch.
		String[] FamilyH = Nama.split(" ");
		if(FamilyH.length>0){
			return FamilyH[0];
		} else
		{
			return "";
		}
	}

	/**
	 * Имя
	 * @param Nama
	 * @return
	 */
	public static String TwoName(String Nama){
		// The second space-separated part, or empty when there are fewer than two, under the same
		// splitting rule as OneName.
		String[] FamilyH = Nama.split(" ");
		if(FamilyH.length>1){
			return FamilyH[1];
		} else
		{
			return "";
		}
	}

	/**
	 * Отчество
	 * @param Nama
	 * @return
	 */
	public static String TreName(String Nama){
		// The third space-separated part, or empty when there are fewer than three.
		String[] FamilyH = Nama.split(" ");
		if(FamilyH.length>2){
			return FamilyH[2];
		} else
		{
			return "";
		}
	}

	/**
	 * Wraps all lines of the file in one italic paragraph, ending every line with <br>; the text
	 * is read with the platform default charset and inserted without escaping, so any markup in
	 * the file stays live.
	 */
	public static String LoadStringHTML(String path) {
		String line1;
		String line="";
		File file = new File(path);
        FileInputStream fis;
		try {
			fis = new FileInputStream(file);
	        InputStreamReader isr = new InputStreamReader(fis);
	        BufferedReader br = new BufferedReader(isr);
			line="";
			line=line+"<p><i>";
			// readLine strips the line ending, which the appended <br> stands in for.
			while ((line1 = br.readLine()) != null) {
				line=line+line1+"<br>";   
			}
			line=line+"</i></p>";
		} catch (IOException e) {
		}
		// On IOException the text built so far is returned: empty if the file could not be opened,
		// or an unclosed <p><i> prefix if reading failed partway.
		return line;
	}

	/**
	 * compare two dates
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static int compareToSecond(Date date1, Date date2) {
		// Compares at whole-second precision through fixed-width 14-digit strings, whose text
		// order matches time order for four-digit years; milliseconds are ignored, a null on
		// either side returns 0, and only the sign of the result carries meaning.
		int ret=0;
		if ((date1!=null) && (date2!=null))
		{
			SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss");
			String ft1 = ft.format(date1);
			String ft2 = ft.format(date2);
			ret=ft1.compareTo(ft2);
		}
		return ret;
	}

	/**
	 * Parsing date from String
	 * @param sDate
	 * @return
	 * @throws ParseException
	 */
	public static Date stringToDate(String sDate) throws ParseException {
		// A fixed day/month/year pattern with slashes, independent of GeneralValues.format;
		// lenient parsing rolls impossible days over, and text that does not fit throws
		// ParseException to the caller.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Date result = sdf.parse(sDate);
		return result;
	}

	/**
	 * Same as stringToDate with the caller's pattern; an invalid pattern throws
	 * IllegalArgumentException from the SimpleDateFormat constructor.
	 */
	public static Date fromString(String source, String dateFormat) throws ParseException {
		SimpleDateFormat format;
		format = new SimpleDateFormat(dateFormat);
		return format.parse(source);
	}

	/**
	 * Парсит дату и время из строки (если из строки нельзя получить дату, то возвращает null).
	 */
	public static Date parseDateTime(String dateStr) {
		// Only ParseException becomes null; the input is expected in the 14-digit form of
		// DATE_TIME_FORMAT.
		try {
			return DATE_TIME_FORMAT.parse(dateStr);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Парсит дату из строки (если из строки нельзя получить дату, то возвращает null).
	 *
	 * @param dateStr строка с датой
	 *
	 * @return дата
	 */
	public static Date parseDate(String dateStr) {
		// Unparsable text gives null; getStringDate relies on that null to clear isFalidDate.
		try {
			return DATE_FORMAT.parse(dateStr);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Преобразует дату и время в строку.
	 *
	 * @param date дата
	 *
	 * @return текст даты
	 */
	public static String formatDateTime(Date date) {
		if (date == null) {
			return "";
		}
		return DATE_TIME_FORMAT.format(date);
	}

	/**
	 * Преобразует дату в строку.
	 *
	 * @param date дата
	 *
	 * @return текст даты
	 */
	public static String formatDate(Date date) {
		if (date == null) {
			return "";
		}
		return DATE_FORMAT.format(date);
	}

	/**
	 * Возвращает день домесяца 1- 31
	 * @param date дата
	 *
	 * @return день
	 */
	public static int getDay(Date date) {

		// The date must be non-null; the day is read back from text formatted in the default time
		// zone.
		SimpleDateFormat ft = new SimpleDateFormat("dd");
		String ft1 = ft.format(date);
		return Integer.parseInt(ft1);
	}

	/**
	 * Возвращает месяц - цифрой
	 * @param date дата
	 *
	 * @return месяц
	 */
	public static int getMonth(Date date) {

		// Returns 1 to 12, one more than Calendar.MONTH; getDate below takes the 0-based form, so
		// getMonth(d) - 1 is what it needs to rebuild the same month.
		SimpleDateFormat ft = new SimpleDateFormat("MM");
		String ft1 = ft.format(date);
		return Integer.parseInt(ft1);
	}


	/**
	 * Возвращает год
	 * @param date дата
	 *
	 * @return год
	 */
	public static int getYear(Date date) {

		SimpleDateFormat ft = new SimpleDateFormat("yyyy");
		String ft1 = ft.format(date);
		return Integer.parseInt(ft1);
	}

	/**
	 * different between two dates
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static int differYear(Date date1, Date date2) {

		// Counts calendar-year boundaries only, date2's year minus date1's: a day in December and
		// the next day in January give 1, and an earlier date2 gives a negative value.
		int ret=0;
		SimpleDateFormat ft = new SimpleDateFormat("yyyy");
		String ft1 = ft.format(date1);
		String ft2 = ft.format(date2);
		ret=Integer.parseInt(ft2)-Integer.parseInt(ft1);

		return ret;
	}

	/**
	 * convert String date to Date variable
	 * @param stroka дата
	 *
	 * @return date
	 */
	public static Date getStringDate(String stroka) {

		// Trimming first keeps outer spaces out of the date pieces; ReFormatDate then resets
		// isFalidDate and sets it only for three-part input, before parseDate checks the rebuilt
		// text.
		stroka=stroka.trim();
		stroka=ReFormatDate(stroka);
		Date  dob= parseDate(stroka);
		// A date that cannot be parsed is not a valid date, whatever ReFormatDate made of it.
		if (dob == null) GeneralValues.isFalidDate = false;

		return dob;
	}

	/**
	 * convert String date to yyyyMMdd text
	 * @param stroka дата
	 *
	 * @return text date
	 */
	public static String ReFormatDate(String stroka) {

		// The flag is reset first so it describes only this call; only the three-part branch sets
		// it to true.
		GeneralValues.isFalidDate = false;
		// fl holds the parts of the configured pattern and dtt the parts of the input; the leading
		// backslash makes a separator such as . or / literal in the split regex.
		String[] fl = GeneralValues.format.split("\\"+GeneralValues.DateSeparate);
		String M="01"; String d="01"; String y="9999";

		String[] dtt = stroka.split("\\"+GeneralValues.DateSeparate);
		// Blank input becomes the placeholder 99990101; a single part is taken as a bare year,
		// unchecked, so 1850 gives 18500101 and text such as abc gives abc0101, which parseDate
		// then rejects.
		if (stroka.trim().length()==0) {
			M="01"; d="01"; y="9999";
		} else
			if (dtt.length == 1) {
				M="01"; d="01"; y=dtt[0];
			} else
				if (dtt.length == 2) {
					d="01";
					// Two parts are month and year, in the order the format gives them.
					if (GeneralValues.format.indexOf("M") < GeneralValues.format.indexOf("y")) {
						M=dtt[0]; y=dtt[1];
					} else {
						y=dtt[0]; M=dtt[1];
					}
					// A month that is not a number or lies outside 1 to 12 becomes 01: with
					// pattern dd.MM.yyyy, 13.1850 gives 18500101.
					int m=0;
					try {
						m = Integer.parseInt(M);
					} catch (NumberFormatException  e) {

					}
					if ((m<1) || (m>12)) {
						M="01";
					}
				} else
					if (dtt.length == 3) {
						// Each input part is assigned by the letter its pattern part contains, so
						// the pattern must also have three parts, or fl[1] or fl[2] throws. The
						// first assignment also resets the other two fields to their placeholders.
						if (fl[0].indexOf("d")!=-1) {
							d=dtt[0]; y="9999"; M="01";
						} else if (fl[0].indexOf("M")!=-1) {
							M=dtt[0]; y="9999"; d="01";
						} else if (fl[0].indexOf("y")!=-1) {
							y=dtt[0]; M="01"; d="01";
						}
						if (fl[1].indexOf("d")!=-1) d=dtt[1];
						else if (fl[1].indexOf("M")!=-1) M=dtt[1];
						else if (fl[1].indexOf("y")!=-1) y=dtt[1];
						if (fl[2].indexOf("d")!=-1) d=dtt[2];
						else if (fl[2].indexOf("M")!=-1) M=dtt[2];
						else if (fl[2].indexOf("y")!=-1) y=dtt[2];
						// A day outside 1 to 31 or a month outside 1 to 12, or either not numeric,
						// falls back to 01; the year is never checked. With pattern dd.MM.yyyy,
						// 5.6.1905 gives d 5 and M 6, and after padding 19050605.
						int m=0;
						try {
							m = Integer.parseInt(d);
						} catch (NumberFormatException  e) {

						}
						if ((m<1) || (m>31)) {
							d="01";
						}
						m=0;
						try {
							m = Integer.parseInt(M);
						} catch (NumberFormatException  e) {

						}
						if ((m<1) || (m>12)) {
							M="01"; 
						}
						// Set even when a piece was replaced by 01 above, so a false flag means
						// the input did not have exactly three parts or getStringDate could not
						// parse the result.
						GeneralValues.isFalidDate = true;
					}

		// A one-digit day or month (e.g. "5.06.1905") is padded to two digits.
		if (M.length()==1) M="0"+M;
		if (d.length()==1) d="0"+d;
		// The result is year, month and day with no separators, the form DATE_FORMAT parses; four
		// or more parts skip every branch and give 99990101 with the flag false.
		String sdt=y;
		sdt=sdt+M+d;

		return sdt;
	}
	/**
	 * Format date according way
	 * @param stroka дата
	 *
	 * @return text date
	 */
	public static String FormatDateTime(String stroka) {
		// Builds display text of day, month name from SMonth3 and year from input written in
		// GeneralValues.format; the name is taken at index m-1, so SMonth3 needs twelve entries.
		String tin1 = "";
		// As in ReFormatDate, the separator is escaped because split takes a regex.
		String[] fl = GeneralValues.format.split("\\"+GeneralValues.DateSeparate);
		String M=""; String d=""; String y="";

		String[] dtt = stroka.split("\\"+GeneralValues.DateSeparate);
		// An empty string splits into one empty part, not zero, so this branch is hit only by text
		// made of separators alone, such as .., which is returned as given.
		if (dtt.length==0) {
			tin1=stroka;
		} else
			if (dtt.length == 1) {
				// A single part, such as a bare year, is shown as it stands.
				tin1=dtt[0];
			} else
				if (dtt.length == 2) {
					// Two parts are month and year, in the order the format gives them.
					if (GeneralValues.format.indexOf("M") < GeneralValues.format.indexOf("y")) {
						M=dtt[0]; y=dtt[1];
					} else {
						y=dtt[0]; M=dtt[1];
					}
					// The month must be numeric here, as a non-number throws NumberFormatException
					// out of this method; month 0 or above 12 leaves only the year.
					int m= Integer.parseInt(M);
					if (m!=0){
						if (m<=12) {
							tin1=GeneralValues.SMonth3[m-1]+" "+y;
						} else
						{
							tin1=y;
						}
					} else {
						tin1=y;
					}
				} else
					if (dtt.length == 3) {
						if (fl[0].indexOf("d")!=-1) {
							d=dtt[0]; y=""; M="";
						} else if (fl[0].indexOf("M")!=-1) {
							M=dtt[0]; y=""; d="";
						} else if (fl[0].indexOf("y")!=-1) {
							y=dtt[0]; M=""; d="";
						}
						if (fl[1].indexOf("d")!=-1) d=dtt[1];
						else if (fl[1].indexOf("M")!=-1) M=dtt[1];
						else if (fl[1].indexOf("y")!=-1) y=dtt[1];
						if (fl[2].indexOf("d")!=-1) d=dtt[2];
						else if (fl[2].indexOf("M")!=-1) M=dtt[2];
						else if (fl[2].indexOf("y")!=-1) y=dtt[2];
						int m=Integer.parseInt(M);
						// A day containing 00 counts as unknown and is left out, so with pattern
						// dd.MM.yyyy the input 00.06.1905 becomes SMonth3[5] followed by 1905; any
						// other day is kept exactly as typed, leading zero included.
						if (d.indexOf("00")!=-1) {
							if (m!=0){
								if (m<=12) {
									tin1=GeneralValues.SMonth3[m-1]+" "+y;
								} else
								{
									tin1=y;
								}
							} else {
								tin1=y;
							}
						} else
						{
							if (m!=0){
								if (m<=12) {
									tin1=d+" "+GeneralValues.SMonth3[m-1]+" "+y;
								} else
								{
									tin1=d+" "+y;
								}
							} else {
								tin1=d+" "+y;
							}
						}
					} else
					{
						// More than three parts give an empty string.
						tin1="";
					}

		return tin1;
	}

	/**
	 * Формат Gedcom много вариантное написание строки
	 * @param stroka
	 * @return
	 */
	public static String MultiFormatDateTime(Resources res, String stroka) {
		// Recognizes the before, after and between qualifiers by their resource strings, tested in
		// that order so the first one found wins, and formats the date text after the keyword with
		// FormatDateTime. The output always uses the fixed words BEF, AFT, BET and AND, whatever
		// the resource text is, and since indexOf searches anywhere, text in front of the keyword
		// is dropped.
		String sdt="";
		stroka=stroka.trim();

		if (stroka.indexOf(res.getString(R.string.code_gedcom_before))!=-1) { // BEF
			stroka=stroka.substring(stroka.indexOf(res.getString(R.string.code_gedcom_before))+res.getString(R.string.code_gedcom_before).length()).trim();
			stroka=FormatDateTime(stroka);
			sdt="BEF "+stroka;
		} else
			if (stroka.indexOf(res.getString(R.string.code_gedcom_after))!=-1) { // AFT
				stroka=stroka.substring(stroka.indexOf(res.getString(R.string.code_gedcom_after))+res.getString(R.string.code_gedcom_after).length()).trim();
				stroka=FormatDateTime(stroka);
				sdt="AFT "+stroka;
			} else 
				if (stroka.indexOf(res.getString(R.string.code_gedcom_between))!=-1) { // BET
					stroka=stroka.substring(stroka.indexOf(res.getString(R.string.code_gedcom_between))+res.getString(R.string.code_gedcom_between).length()).trim();
					// With an and-word both ends are formatted separately; without it the whole
					// remainder is formatted as one date.
					if (stroka.indexOf(res.getString(R.string.code_gedcom_and))!=-1) {
						String stroka1=stroka.substring(0,stroka.indexOf(res.getString(R.string.code_gedcom_and))).trim();
						String stroka2=stroka.substring(stroka.indexOf(res.getString(R.string.code_gedcom_and))+res.getString(R.string.code_gedcom_and).length()).trim();
						stroka1=FormatDateTime(stroka1);
						stroka2=FormatDateTime(stroka2);
						sdt="BET "+stroka1+" AND "+stroka2;
					} else 
					{
						stroka=FormatDateTime(stroka);
						sdt="BET "+stroka;
					}
				} else {
					// Text with no qualifier is formatted as a plain date.
					stroka=FormatDateTime(stroka);
					sdt=stroka;
				}

		return sdt;
	}

	/**
	 * Переводит время суток в часы с дробной частью
	 * @param current_time
	 * @return
	 */
	public static float toNumber(Date current_time)
	{
		// Uses the default time zone; seconds are dropped, so 14:30:59 gives 14.5.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(current_time);
		return toNumber(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
	}

	public static float toNumber(int hour, int minute)
	{
		// Minutes become a fraction of an hour: 14 and 45 give 14.75.
		return (float)hour + (float)minute/60;
	}

	/**
	 * Возвращает пустую строку
	 * @return
	 */
	public static String TestsPersons(){
		String strPers="";

		return strPers;
	}


	/**
	 * Возвращает сведения о памяти устройства
	 * @param context
	 * @return
	 */
	public static String GetMemorySize(Context context) {
		// Lists available memory and the low-memory threshold in bytes, and whether the system
		// considers memory low, one item per line.
		String inf="";
		ActivityManager activityManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);

		inf=" memoryInfo.availMem "+memoryInfo.availMem+"\n"+
				" memoryInfo.lowMemory "+memoryInfo.lowMemory+"\n"+
				" memoryInfo.threshold " +memoryInfo.threshold+"\n";

		return inf;
	}


	/**
	 * Удаление каталогов рекурсивно
	 * @param dir
	 */
	public static void DeleteDirRecursive(File dir)
	{
		// Deletes depth-first, files and subfolders before the folder itself. Delete results are
		// ignored, so if any child stays, the final delete of the still non-empty folder fails
		// without notice; a plain file passed in is left alone.
		if (dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				File df = new File(dir, children[i]);
				if (df.isDirectory()){
					DeleteDirRecursive(df);
				} else
				{
					df.delete();
				}
			}
			dir.delete();
		}

	}

	/** Copies in to out up to its end; the caller closes both. */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		// Reads in 1 KB chunks until read returns -1; neither stream is closed or flushed here.
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
	}

	/**
	 * Applies a rolling XOR key to every character: position 0 uses 0xFF, position 1 uses 0xFE and
	 * so on down to 0x01, after which the key starts again at 0xFF, so the pattern repeats every
	 * 255 characters. Each key depends only on position, so running the output through again
	 * restores the input, and only the low eight bits of a character change.
	 */
	public static String Cryptor_Code_String(String stroka_code) {
		String stroka_result = "";
		char keystr='a';
		int len_stroka = stroka_code.length();
		int[] keys = new int[len_stroka];
		//  устанавливаем ключи
		int s = 0xFF;
		for(int i=0; i<len_stroka; i++){
			//   ограничиваем байтами
			keys[i] = s;
			//   уменьшаем счетчик
			s--;
			// Resetting at zero skips a key of 0, which would leave a character unchanged.
			if (s == 0) {
				s=0xFF;
			}
		}
		//  проходим по байтам строки
		for(int i=0; i<len_stroka; i++){
			// в цикле вызываем функцию сравнения побайтно
			keystr = Cryptor_XOR_Char( (char) stroka_code.charAt(i), (char) keys[i]);
			stroka_result = stroka_result + keystr;
		}
		return stroka_result;
	}

	/**
	 * Пара @ @
	 * @param s
	 * @return
	 */
	public static String strDel64Char(String s) {
		// Needs two distinct @ signs: the text between the first and the last is returned, so
		// @I12@ gives I12, and a string with one @ or none gives an empty string.
		String m="";

		int ii=s.indexOf("@");
		int ii2=s.lastIndexOf("@");
		if (ii < ii2){
			m = s.substring(ii + 1, ii2);
		}
		return m;
	}

	/**
	 * Удаление заданного символа из строки
	 * @param s
	 * @param sy
	 * @return
	 */
	public static String strDeleteAll(String s, char sy){
		// Removes every occurrence of sy; text without it comes back equal to the input.
		String sr="";
		int len = s.length();
		for (int i=0;i < len; i++){
			if (!(s.charAt(i) == sy)) {
				sr=sr+s.charAt(i);
			}
		}
		return sr;
	}

	/**
	 * Keeps only digits, in order; Character.isDigit also accepts non-Latin digits, which
	 * Integer.parseInt accepts too. Text with no digits gives 0, so the result is never empty.
	 */
	public static String strDelNotNumChar(String s)
	{
		String st="";
		for (int i=0; i<s.length(); i++) {
			if (Character.isDigit(s.charAt(i))) st=st+s.charAt(i);
		}
		if (st.length()>0) {
			return st;
		} else
		{
			return "0";
		}
	}

	/**
	 * Keeps digits, points and commas, so a comma decimal such as 1,5 survives as 1,5 and needs
	 * converting before Double.parseDouble. A leading minus is removed by this filter and restored
	 * by the sign test below, so -7.5 gives -7.5.
	 */
	public static String strDelNotNumChr(String s)
	{
		String st="";
		for (int i=0; i<s.length(); i++) {
			if (Character.isDigit(s.charAt(i)) || s.charAt(i)=='.' || s.charAt(i)==',') st=st+s.charAt(i);
		}
		if (st.length()>0) {
			// South and west (GEDCOM's "S33.86", "W0.12") and a minus sign give a negative number.
			if (s.trim().matches("[SW-].*")) st="-"+st;
			return st;
		} else
		{
			return "0";
		}
	}

	/**
	 * Returns the text between the first and the last occurrence of symbol, or the whole input
	 * when it occurs fewer than two times, unlike strDel64Char, which returns an empty string
	 * then. The start moves past one character, which covers the symbol when it is one character
	 * long, as with @.
	 */
	public static String strBetween(String sourStrock, String symbol){
		int i1=sourStrock.indexOf(symbol);
		int i2=sourStrock.lastIndexOf(symbol);
		String strock=sourStrock;
		if (i2 > i1){
			strock=sourStrock.substring(++i1,i2); 
		}
		return strock;
	}

	/**
	 * возвращает число в строке между @@
	 * @param sourStrock
	 * @return
	 */
	public static String strNumBetween(String sourStrock){
		// @I12@ gives 12; with fewer than two @ the digits of the whole string are kept, and no
		// digits give 0.
		return strDelNotNumChar(strBetween(sourStrock,"@"));
	}

	public static String decodeString(String text, String encode1, String encode2) throws UnsupportedEncodingException {

		// Re-reads the bytes of text in encode1 as if they were in encode2, which repairs text
		// decoded with the wrong charset: UTF-8 bytes taken as ISO-8859-1 come back with encode1
		// ISO-8859-1 and encode2 UTF-8. Characters encode1 cannot represent become its replacement
		// byte first, and an unknown charset name throws UnsupportedEncodingException.
		byte[] bytearr1 = text.getBytes(encode1);
		return new String(bytearr1, encode2);
	}

	/**
	 * set Font according to Font Name
	 * @param fontn
	 * @return
	 */
	public static Typeface getFontName(String fontn) {
		// Codes 0, 1 and 2 give monospace, serif and sans serif; any other code falls back to
		// monospace.
		Typeface tft= Typeface.MONOSPACE;
		if (fontn.equals("0")){
			tft= Typeface.MONOSPACE;
		} else if (fontn.equals("1")) {
			tft= Typeface.SERIF;
		} else if (fontn.equals("2")) {
			tft= Typeface.SANS_SERIF;
		} 
		return tft;
	}

	/**
	 * sef Font name
	 * @param fontn
	 * @return
	 */
	public static String getiFontName(String fontn) {
		// Maps the same codes to an HTML face name; code 0 or an unknown code yields an empty
		// name, which the draw methods take as no face attribute.
		String fntname= "";
		if (fontn.equals("0")){
			fntname= "";
		} else if (fontn.equals("1")) {
			fntname= "Serif";
		} else if (fontn.equals("2")) {
			fntname= "Sans Serif";
		} 
		return fntname;
	}

	/**
	 * Set Font style according to Font Style
	 * @param fontn
	 * @return
	 */
	public static int getFontStyle(String fontn) {
		// Codes 0 to 3 give normal, bold, italic and bold italic; an unknown code falls back to
		// bold, not normal.
		int tft= Typeface.BOLD;
		if (fontn.equals("0")){
			tft= Typeface.NORMAL;
		} else if (fontn.equals("1")) {
			tft= Typeface.BOLD;
		} else if (fontn.equals("2")) {
			tft= Typeface.ITALIC;
		} else if (fontn.equals("3")) {
			tft= Typeface.BOLD_ITALIC;
		} 
		return tft;
	}

	/**
	 * Text form of the same codes for the draw methods' style attribute; code 0 or an unknown code
	 * yields an empty string and no attribute.
	 */
	public static String getiFontStyle(String fontn) {
		String fntname= "";
		if (fontn.equals("0")){
			fntname= "";
		} else if (fontn.equals("1")) {
			fntname= "bold";
		} else if (fontn.equals("2")) {
			fntname= "italic";
		} else if (fontn.equals("3")) {
			fntname= "bold,italic";
		} 
		return fntname;
	}

	/**
	 * Set Font size according to Font Size
	 * @param fontn
	 * @return
	 */
	public static float getFontSize(String fontn) {
		// Codes 0 to 4 give 10, 12, 14, 18 and 28; an unknown code gives 12, the same as code 1.
		float tft= 12;
		if (fontn.equals("0")){
			tft= 10;
		} else if (fontn.equals("1")) {
			tft= 12;
		} else if (fontn.equals("2")) {
			tft= 14;
		} else if (fontn.equals("3")) {
			tft= 18;
		} else if (fontn.equals("4")) {
			tft= 28;
		} 
		return tft;
	}

	/**
	 * Set Font size according to Font Size
	 * @param fontn
	 * @return
	 */
	public static int getiFontSize(String fontn) {
		// Relative HTML font steps for the same codes, -2 to +2 centred on code 2; 0 is also the
		// result for unknown codes and makes the draw methods write no size.
		int tft= 0;
		if (fontn.equals("0")){
			tft= -2;
		} else if (fontn.equals("1")) {
			tft= -1;
		} else if (fontn.equals("2")) {
			tft= 0;
		} else if (fontn.equals("3")) {
			tft= 1;
		} else if (fontn.equals("4")) {
			tft= 2;
		} 
		return tft;
	}

	/**
	 * Get orientation screen
	 * @param res
	 * @return
	 */
	public static int getScreenOrientation(Resources res) {
		// 0 for portrait, 1 for landscape, -1 for any other configuration value, such as
		// undefined.
		int tft= -1;
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			tft= 0;
		} else if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			tft= 1;
		} 
		return tft;
	}

	/**
	 * Get orientation rotate
	 * @param acitivity
	 * @return
	 */
	public static int getRotateOrientation(Activity acitivity) {
		// Turns the display rotation into degrees 0, 90 and 180, with 270 reported as -90; -1
		// means the value matched no case.
		int tft= -1;
		int rotation = acitivity.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			tft= 0;
			break;

		case Surface.ROTATION_90:
			tft= 90;
			break;

		case Surface.ROTATION_180:
			tft= 180;
			break;

		case Surface.ROTATION_270:
			tft= -90;
			break;
		}

		return tft;
	}

	/**
	 * Wide Screen
	 * @return
	 */
	public static int getScreenWidth(Activity acitivity) {
		// Size of the activity's default display in pixels; the no-argument overloads below read
		// the system display metrics instead.
		Display display = acitivity.getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}

	/**
	 * Height Screen
	 * @return
	 */
	public static int getScreenHeigth(Activity acitivity) {
		Display display = acitivity.getWindowManager().getDefaultDisplay();
		return display.getHeight();
	}

	/**
	 * подсчитывает сколько раз первый символ strFind встречается в строке
	 * @param toCount
	 * @param strFind
	 * @return
	 */
	public static int countChar(String toCount, String strFind) { 

		// Only the first character of strFind is counted, so strFind must not be empty or
		// charAt(0) throws; ab/c/ with / gives 2.
		char[] chars = toCount.toCharArray();
		Character target = strFind.charAt(0);

		int count = 0;

		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == target) { 
				count++;
			}
		}

		return count;
	}

	/**
	 * Формирует строку к отображению вместо ошибочно считывываемых символов "/"
	 * @param tx
	 * @return
	 */
	public static String newRzdChar(String tx) {

		// Turns slashes into ±: text that already has ± or has no slash is returned as is, one or
		// two slashes are all replaced, and three or more have only the first and the last
		// replaced, so a/b/c/d becomes a±b/c±d.
		int ch = countChar(tx, "/");
		int osn1;
		int osn2;

		if ((tx.indexOf("±")) !=-1) {
			return tx;
		} else if (ch==0) {
			return tx;
		} else if (ch<3) {
			tx = tx.replaceAll("/","±");
			return tx;
		} 
			osn1 = tx.indexOf("/");
			osn2 = tx.lastIndexOf("/");
			
			// Both positions are found before either swap; ± is one character like /, so the first
			// swap keeps the length and osn2 still points at the last slash.
			if (osn1!=-1) {
				tx=tx.substring(0,osn1)+"±"+tx.substring(osn1+1);
			}
			
			if (osn2!=-1) {
				tx=tx.substring(0,osn2)+"±"+tx.substring(osn2+1);
			}
 
		return tx;
	}

	/**
	 *  Method Name ConvertToUrl
	 * @param urlString
	 * @return
	 */
	public URL ConvertToUrl(String urlString){
		// Rebuilding through the multi-argument URI constructor quotes characters a URL may not
		// hold, so a space in the path becomes %20; any failure prints the stack trace and returns
		// null.
		URL url = null;
		try{
			URL resurl = new URL(urlString);
			URI uri;
			uri = new URI(resurl.getProtocol(),resurl.getUserInfo(),resurl.getHost(),resurl.getPort(),resurl.getPath(),resurl.getQuery(),resurl.getRef());
			url = uri.toURL();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Сохраняет bitmap в галерею и возвращает его Uri
	 * @param inContext
	 * @param inImage
	 * @return
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		// Inserts into the MediaStore under the title "Title" and returns the content Uri as a
		// string parsed back, or null when the insert fails.
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage,"Title", null);
		return path == null ? null : Uri.parse(path);
	}

	/**
	 * show Message
	 * @param msg
	 */
	public void toast(String msg) {
		// Uses the application context, so the toast is not tied to an activity; Toast needs a
		// thread with a Looper, normally the main thread.
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Отправляет фото в Instagram или открывает его страницу в магазине
	 * @param fotoPath
	 */
	public void createInstagramIntent(String fotoPath) {

		// Create the new Intent using the 'Send' action.
		if (getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
			// The installed check goes through the launch intent of the named package; if there is
			// one, the photo is sent straight to that package, otherwise its store page is opened.
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.setPackage("com.instagram.android");
			try {
				// Copies the file into the MediaStore with the app name as title and the store
				// text as description; a missing file is caught, and a null result leaves the
				// intent without a stream, so the target opens with no image.
				String url = MediaStore.Images.Media.insertImage(this.getContentResolver(),fotoPath,this.getResources().getString(R.string.app_name), this.getResources().getString(R.string.app_market));
				if (url != null) share.putExtra(Intent.EXTRA_STREAM,Uri.parse(url));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// Set the MIME type
			share.setType("image/*");
			// FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the
			// Application, not on an activity.
			share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(share);

		} else
		{
			// Open market
			Intent gotomarket=new Intent(Intent.ACTION_VIEW);
			// Same flag requirement; if nothing handles market URIs, startActivity throws
			// ActivityNotFoundException, which nothing here catches.
			gotomarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			gotomarket.setData(Uri.parse("market://details?id=com.instagram.android"));
			startActivity(gotomarket);
		}

	}

	/**
	 * Отправляет фото в приложение nameApp или открывает его страницу в магазине
	 * @param nameApp
	 * @param fotoPath
	 */
	public void share(String nameApp,String fotoPath) {
		try {
			// Check if app has been installed
			if(getPackageManager().getLaunchIntentForPackage(nameApp)!=null)
			{
				// nameApp is a package name. Every activity that accepts an image send is queried,
				// and an intent is built for each one whose package or activity name, lower-cased,
				// contains nameApp; nameApp itself is not lower-cased, so it must be given in
				// lower case to match.
				List<Intent> targetedShareIntents = new ArrayList<Intent>();

				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("image/*");

				List<ResolveInfo> resInfo = this.getPackageManager()
						.queryIntentActivities(share, 0);

				if (!resInfo.isEmpty()) {
					for (ResolveInfo info : resInfo) {
						Intent targetedShare = new Intent(
								android.content.Intent.ACTION_SEND);
						targetedShare.setType("image/*");

						if (info.activityInfo.packageName.toLowerCase().contains(
								nameApp) || info.activityInfo.name.toLowerCase()
								.contains(nameApp)) {
							targetedShare
							.putExtra(
									Intent.EXTRA_SUBJECT,
									this.getResources().getString(R.string.app_name));
							targetedShare.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.app_market));
							// FileProvider needs this authority to match a provider declared in
							// the manifest and the file to lie under one of its configured paths;
							// otherwise getUriForFile throws IllegalArgumentException, which the
							// outer catch turns into the failure toast.
							targetedShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "androidx.multidex.provider", new File(fotoPath)));
							// The read grant lets the receiving app open the content Uri without a
							// storage permission of its own.
							targetedShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							targetedShare.setPackage(info.activityInfo.packageName);
							targetedShareIntents.add(targetedShare);
						}
					}

					// The first matching intent becomes the chooser target and the rest become
					// extra choices. If nothing matched, remove(0) throws, the catch below tells
					// the user, and no activity is started.
					Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), this.getResources().getString(R.string.app_name));
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(chooserIntent);
				}
			} else
			{
				// Open market
				Intent gotomarket=new Intent(Intent.ACTION_VIEW);
				// Same market fallback as createInstagramIntent, but here a missing handler is
				// caught and shown as the failure toast.
				gotomarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				gotomarket.setData(Uri.parse("market://details?id="+nameApp));
				startActivity(gotomarket);
			}
		} catch(Exception e) {
			// Any exception from either branch lands here, including an empty chooser list and a
			// failed Uri.
			toast(getResources().getString(R.string.task_failed));
		}
	}

	/**
	 * convert Bitmap to String
	 * @param bitmap
	 * @return
	 */
	public String convertBitmapToString(Bitmap bitmap) {
		// PNG is lossless, so the quality argument 100 has no effect; Base64.DEFAULT breaks the
		// text into lines, which getBitMapFromString reads back with the same flag. A null bitmap
		// gives null.
		String encodedImage = null;
		if(bitmap != null){
			ByteArrayOutputStream byteArrayOutputStream = 
					new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
			byte[] byteArray = byteArrayOutputStream .toByteArray();
			encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
		}

		return encodedImage;
	}

	/**
	 * get Bitmap from String
	 * @param encodedString
	 * @return
	 */
	public static Bitmap getBitMapFromString(String encodedString) {
		Bitmap bitmap = null;
		if(encodedString != null){
			// Invalid Base64 throws IllegalArgumentException; valid Base64 that is not an image
			// makes decodeByteArray return null.
			byte[] byteArray = Base64.decode(encodedString.getBytes(), Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		}

		return bitmap;
	}

	/**
	 * Вырезает круг из изображения и обводит его рамкой
	 * @param bitmap
	 * @param color цвет рамки
	 * @param cornerdip толщина рамки
	 * @return
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int color, int cornerdip) {
		// The output is the input plus a fixed 8-pixel margin, 4 on each side, and the circle's
		// radius is half the shorter side: a 100 by 60 bitmap gives a 108 by 68 output with the
		// circle centred at 54, 34 and radius 30.
		int cornerdp =  8;

		int mWidth = bitmap.getWidth();
		int mHeight = bitmap.getHeight();
		int elipse= Math.min(mHeight/2, mWidth/2);

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth()+cornerdp,bitmap.getHeight()+cornerdp, Bitmap.Config.ARGB_8888);
		Paint p = new Paint();
		p.setAntiAlias(true);
		Canvas c = new Canvas(output);
		// The canvas starts fully transparent so everything outside the circle stays clear.
		c.drawARGB(0, 0, 0, 0);
		p.setStyle(Paint.Style.FILL);

		c.drawCircle((mWidth / 2 + cornerdp/2), (mHeight / 2 + cornerdp/2), elipse, p);

		// SRC_IN keeps the bitmap's pixels only where the opaque circle was drawn; drawing the
		// circle first and the bitmap second is what turns the circle into a mask.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		c.drawBitmap(bitmap, cornerdp/2, cornerdp/2, p);

		p.setXfermode(null);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(color);
		// cornerdip is the border width; a stroke straddles the circle's edge, so half of it falls
		// outside, and with a 4-pixel margin along the shorter side a width above 8 is clipped
		// there.
		p.setStrokeWidth(cornerdip);

		c.drawCircle((mWidth / 2 + cornerdp/2), (mHeight / 2 + cornerdp/2), elipse, p);


		return output;
	}

	/**
	 * Рисует изображение внутри круга
	 * @param bitmap
	 * @return
	 */
	public static Bitmap getShaderBitmap(Bitmap bitmap) {
		// The output keeps the input size and the circle's radius is half the width: a 60 by 100
		// image gets a full circle of radius 30, while a 100 by 60 image gets radius 50, cut off
		// at top and bottom.
		Bitmap dest = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Shader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		Paint paint = new Paint();
		paint.setShader(shader);

		Canvas canvas = new Canvas(dest);
		canvas.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2, bitmap.getWidth()/2, paint);

		return dest;
	}

	/**
	 * get Screen Width
	 * @return
	 */
	public static int getScreenWidth() {
		// Reads the system display metrics, not those of a window.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	/**
	 * get Screen Heigth
	 * @return
	 */
	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	/**
	 * get max value mWidth or mHeight
	 * @return
	 */
	public static int getScreenMax() {
		// The larger of width and height, so the same value comes back in either orientation.
		DisplayMetrics dm  = Resources.getSystem().getDisplayMetrics();
		int outScreenMax = dm .widthPixels > dm .heightPixels ? dm .widthPixels : dm .heightPixels;
		return outScreenMax;
	}

	/**
	 * Get DateTime System
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static Date getDate(int year,int month,int day) {
		// month is 0-based as in Calendar, unlike getMonth above, and lenient fields roll over, so
		// month 1 with day 30 gives a day in March; the time is set to local midnight.
		Calendar date=Calendar.getInstance();
		date.set(Calendar.YEAR,year);
		date.set(Calendar.MONTH,month);
		date.set(Calendar.DATE,day);
		date.set(Calendar.HOUR_OF_DAY,0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);

		return date.getTime() ;
	}

	/**
	 * 
	 * @param tm
	 * @param df
	 * @return
	 */
	public static String getDateString(Date tm,String df) {
		SimpleDateFormat sf=new SimpleDateFormat(df);
		return sf.format(tm).toString();
	}

	public static Date getStringDate(String tm,String df) {
		// Unlike the single-argument getStringDate this one leaves isFalidDate alone; a parse
		// failure is logged and gives null.
		Date rv = null;
		try {
			SimpleDateFormat sf=new SimpleDateFormat(df);
			rv=sf.parse(tm);
			Log.v("===", "=== Date ->"+rv);
		} catch (ParseException ex) {
			Log.e("===", "=== Error formating hour from string "+ex.getMessage());
		}
		return rv;
	}

	public static boolean hasExternalSDCard() {
		try {
			// Read-only media count as available, so true does not mean writing will succeed; any
			// Throwable gives false.
			String state = Environment.getExternalStorageState();
			boolean mExternalStorageAvailable = (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
			return mExternalStorageAvailable;
		} catch (Throwable e) {
			return false;
		}
	}

	/*** getSubStringBeforeLastMark
	 *   
	    */
	public static String getSubStringBeforeLastMark(String patch,String mrk) {
		// Returns the text before the last mrk; a missing mark, or one only at position 0, gives
		// an empty string. With / as the mark, /a/b/c.txt gives /a/b and /c.txt gives an empty
		// string.
		int r=patch.lastIndexOf(mrk);
		if ((r == -1) || (r == 0)){
			return "";
		} else  
		{
			return patch.substring(0, r);
		}
	}  


	/**
	 * Darkens a color by a given amount.
	 * @param color value of a color in the ARGB format, i.e. 0xAARRGGBB.
	 * @param fraction how much to darken the color.  Valid values are between 0 and 100.
	 * @return color value in the ARGB format.
	 */
	public static int darken (int color, int fraction) {
		// Works in HSL: the color goes to HSV through the platform, then to HSL, fraction/100 is
		// taken off the lightness, clamped at 0, and the result goes back; a fraction of 20 lowers
		// lightness by 0.2. Color.HSVToColor with three values returns an opaque color, so any
		// alpha in the input is lost.
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		float[] hsl = hsv2hsl(hsv);
		hsl[2] -= (float) fraction/100;
		if (hsl[2] < 0) {
			hsl[2] = 0;
		}
		return Color.HSVToColor(hsl2hsv(hsl));
	}

	/**
	 * Lightens a color by a given amount.
	 * @param color value of a color in the ARGB format, i.e. 0xAARRGGBB
	 * @param fraction how much to lighten the color.  Valid values are between 0 and 100.
	 * @return color value in the ARGB format.
	 */
	public static int lighten (int color, int fraction) {
		// Same path as darken, adding to the lightness and clamping at 1; alpha is dropped the
		// same way.
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		float[] hsl = hsv2hsl(hsv);
		hsl[2] += (float) fraction/100;
		if (hsl[2] > 1) {
			hsl[2] = 1;
		}
		return Color.HSVToColor(hsl2hsv(hsl));
	}

	private static float[] hsv2hsl(float[] hsv) {
		float h = hsv[0];
		float s = hsv[1];
		float v = hsv[2];

		// HSV value and saturation become HSL lightness and saturation: pure red (0, 1, 1) gives
		// lightness (2-1)*1/2 = 0.5 and saturation 1/1 = 1.
		float newL = (2 - s) * v;
		float newS = s * v;
		// The divisor is twice the lightness when that is at most 1, else its distance from 2; a
		// saturation above 1 is clamped on return.
		newS /= (newL <= 1) ? newL : 2 - newL;
		newL /= 2;
		return new float[] { h, newS > 1 ? 1 : newS, newL };
	}

	private static float[] hsl2hsv(float[] hsl) {
		float h = hsl[0];
		float s = hsl[1];
		float l = hsl[2];

		float newV;
		// Inverse of hsv2hsl: for (0, 1, 0.5), l doubles to 1, s stays 1, value becomes (1+1)/2 =
		// 1 and saturation 2*1/(1+1) = 1, giving back (0, 1, 1).
		l *= 2;
		s *= (l <= 1) ? l : 2 - l;
		newV = (l + s) / 2;

		return new float[] { h, ((2 * s) / (l + s)), newV };
	}

	/**
	 * XOR шифрование пары символов
	 * @param cchar char 
	 * @param ckey char
	 * @return
	 */
	public static char Cryptor_XOR_Char(char cchar, char ckey) {
		// XOR символа с ключом
		char cresult = (char) (cchar ^ ckey);

		// Because (c ^ k) ^ k equals c, a second call with the same key undoes the first, which is
		// what lets Cryptor_Code_String reverse its own output.
		return cresult;
	}
}
