/*
 * Lets the user take a photo or pick one from the gallery, makes a 250-pixel-high PNG thumbnail of
 * it and, on save, stores the image name for one gallery slot and uploads the photo and thumbnail.
 * Control runs selecImagen (after verificaPermisos) → camera or gallery → onActivityResult, which
 * fills rutaFoto, nombreFoto and rutaTumb and sets setImage. Then guardaImagen → agregaImagen →
 * cargaImagen, whose upload callbacks delete the local files and open Mensaje. Fields carry state
 * between these steps: resultado passes the background task's outcome to the upload callback, and
 * controlPerm caps repeated permission requests.
 */
package com.pelvelio.tuserenataco;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

public class AddImage extends AppCompatActivity{

	// The upload service holds its delegate only weakly: this keeps it until the answer comes.
	private UploadStatusDelegate delegado;

	private static final String TAG = "ADD IMAGEN ===";

	/**
	 * Bundle keys under which Mensaje receives its title and body text.
	 */
	private final String TITLE = "titulom";
	private final String CONTEN = "contenidom";
	private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
	private final HelperDB mHelper = new HelperDB(this);

	private TextInputLayout selectImageMedia;
	private Button addImage;
	private TextView margenAgregaImagen, rutaImagenGalery;

	/**
	 * bitmap holds the full decoded picture; imagencompress is its scaled copy that is written out
	 * as the thumbnail.
	 */
	private Bitmap bitmap, imagencompress, imagenTumb;
	File rootFolder, fileImg;
	private Intent captureImage, openImage, mensaje, estadoCarga;

	private Uri ruta;
	/**
	 * rutaFoto is the full image that gets uploaded, rutaTumb the thumbnail path, nombreFoto the
	 * file name reused for the thumbnail and the database entry, and error the database failure
	 * text appended to the unexpected-error message.
	 */
	private String rutaFoto, rutaTumb, nombreFoto, error;
	private Long namedate;

	/**
	 * resultado gets the background task's result (1 or -1) and picks the message after upload;
	 * controlPerm counts permission requests since the last tap on the picker.
	 */
	private int resultado, controlPerm;

	/**
	 * setImage is true only once an image was decoded and its thumbnail written; guardaImagen
	 * refuses to save otherwise.
	 */
	private boolean setImage, morePermition;

	private byte[] imageBytes;
	private ByteArrayOutputStream array;
	private String encodedImage;

	private Bundle infoCarga, pasaError, datosPasados, pasaInfo;
	/**
	 * Gallery slot (1 to 3) whose stored image is replaced, read from the "imagen" extra.
	 */
	private int numImage;
	/**
	 * relacion is width divided by height; miAncho becomes the scaled width for a fixed height of
	 * alto.
	 */
	private BigDecimal relacion, miAncho, anchoTumb;
	private Multimedia multimedia;
	/**
	 * Name of the image currently in the slot, sent as "oldImg"; stays null if numImage is not 1,
	 * 2 or 3.
	 */
	private String imgMediaOld = null;

	// Parametros para imagenes
	private int alto = 250, ancho = 250, calidad = 32;

	/**
	 * Endpoint that receives the multipart upload of image and thumbnail.
	 */
	private String url = "http://uploads.example/services/carga_imagen_multimedia.php";

	/**
	 * Set in onCreate; tomafoto uses it to reach the app's internal files directory.
	 */
	private AddImage contexto;

	/**
	 * Multimedia is built when the activity object is created, before onCreate; guardaImagen reads
	 * the slot's current image names from it.
	 */
	public AddImage() {
		this.multimedia = new Multimedia(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The launching Intent must carry extras, since getExtras() is dereferenced right away; a
		// missing "imagen" key yields slot 0.
		datosPasados = getIntent().getExtras();
		numImage = datosPasados.getInt("imagen", 0);

		Log.d(TAG, "=== numero imagen pasadas " + numImage);
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView installs the layout.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vista_add_image);

		rutaImagenGalery = findViewById(R.id.rutaImagenGalery);
		selectImageMedia = findViewById(R.id.selectImageMedia);
		addImage = findViewById(R.id.addImage);
		contexto = AddImage.this;
		setImage = false;

		margenAgregaImagen = findViewById(R.id.margenAgregaImagen);

		// radio pantalla
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// Spacer as wide as the screen and 1% of its height, e.g. 1920 px high gives 19 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(displaymetrics.widthPixels, displaymetrics.heightPixels / 100);
		margenAgregaImagen.setLayoutParams(params);

		selectImageMedia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting the count lets every tap trigger up to three permission requests
				// again.
				controlPerm = 0;
				selecImagen();
			}
		});

		addImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guardaImagen();
			}
		});

		// The save button is enabled again when the answer to this request (code 0) or to a
		// code 7 request arrives in onRequestPermissionsResult.
		if (!verificaPermisos(0)) {
			addImage.setEnabled(false);
		}

	}

	/**
	 * Request codes: 3 is the success Mensaje closing, 5 the camera, 6 the gallery picker; codes 1
	 * and 2 come back from error messages and need no action.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Al cerrar el mensaje de imagen guardada termina la actividad
		if (requestCode == 3) {
			Log.d(TAG, "===  terminando AddImage");
			finish();

		} else if (requestCode == 5) {
			if (resultCode == this.RESULT_OK) {

				// The photo is scanned into the media store before being decoded; everything after
				// runs in the scan-completed callback.
				MediaScannerConnection.scanFile(this, new String[]{rutaFoto}, null, new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {

						// The file name is the last path segment with spaces turned into
						// underscores, e.g. ".../images/my pic.jpg" gives "my_pic.jpg".
						String[] fileNameUrl = rutaFoto.split("/");
						nombreFoto = fileNameUrl[fileNameUrl.length - 1].replace(" ", "_");

						Log.d(TAG, "Camera Ruta: " + rutaFoto);
						Log.d(TAG, "Camera Nombre: " + nombreFoto);

						bitmap = BitmapFactory.decodeFile(rutaFoto);

						// relacion imagen
						miAncho = new BigDecimal(bitmap.getWidth());
						BigDecimal miAlto = new BigDecimal(bitmap.getHeight());

						// Ratio to two decimals, e.g. 4000x3000 gives 1.33, so the scaled width is
						// 1.33 × 250 = 332.50, truncated to 332 by intValue.
						relacion = miAncho.divide(miAlto, 2, RoundingMode.HALF_DOWN);

						miAncho = relacion.multiply(BigDecimal.valueOf(alto));
						imagencompress = Bitmap.createScaledBitmap(bitmap, miAncho.intValue(),
								alto, true);

						// The thumbnail gets the same file name as the photo, but inside the
						// private app directory.
						rutaTumb = guaradaTumb(imagencompress, nombreFoto);

						// Ruta del tumb
						Log.d(TAG, "Ruta del tumb: " + rutaTumb);

						// Views may only be touched on the main thread, so the label update is
						// posted there.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// Shows the same "MEDIA_<id>_<name>" form that agregaImagen writes
								// to the database.
								rutaImagenGalery.setText(" MEDIA_" + Inicio.identificador + "_" + nombreFoto);

							}
						});

						// setImage turns true only when the scan callback finishes, so tapping
						// save before that shows the no-image message.
						setImage = true;

					}

				});
			} else {
				Log.d(TAG, "No selecciono nada ");
				setImage = false;
			}
		} else if (requestCode == 6) {

			if (resultCode == RESULT_OK) {

				ruta = data.getData();

				Log.d(TAG, "URI : " + ruta);

				// Resolves the content Uri to a file path, which is what the upload request needs.
				rutaFoto = getPath(ruta);

				//Obtenemos el nombre de la imagen
				String[] fileNameUrl = rutaFoto.split("/");
				nombreFoto = fileNameUrl[fileNameUrl.length - 1].replace(" ", "_");

				Log.d(TAG, "Galery Ruta: " + rutaFoto);
				Log.d(TAG, "Galery Nombre: " + nombreFoto);

				try {
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), ruta);

				} catch (IOException e) {
					e.printStackTrace();
					// Sin la imagen no hay nada que guardar, como si no se eligiera ninguna
					setImage = false;
					return;
				}

				// relacion imagen
				miAncho = new BigDecimal(bitmap.getWidth());
				BigDecimal miAlto = new BigDecimal(bitmap.getHeight());

				relacion = miAncho.divide(miAlto, 2, RoundingMode.HALF_DOWN);

				miAncho = relacion.multiply(BigDecimal.valueOf(alto));
				imagencompress = Bitmap.createScaledBitmap(bitmap, miAncho.intValue(),
						alto, true);

				rutaTumb = guaradaTumb(imagencompress, nombreFoto);

				// Ruta del tumb
				Log.d(TAG, "Ruta del tumb: " + rutaTumb);

				// Unlike the camera branch, the gallery branch shows the plain file name.
				rutaImagenGalery.setText(nombreFoto);

				setImage = true;

			} else {

				Log.d(TAG, "No selecciono nada ");
				setImage = false;
			}
		}
	}

	/**
	 * @brief recibe la respuesta de los eventos
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       @NonNull String permissions[], @NonNull int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Code 0 comes from onCreate and code 7 from selecImagen, through verificaPermisos.
		switch (requestCode) {
			case 0:
				// The save button is enabled again once the dialog is answered, whatever was
				// granted.
				addImage.setEnabled(true);
				break;
			case 7:
				// When this check passes, the picker reopens at once so the user need not tap
				// again; that call may ask once more, up to the controlPerm limit.
				if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					addImage.setEnabled(true);
					selecImagen();
				}

				break;
		}
	}

	/**
	 * Verifica los permisos de camara y almacenamiento y los solicita si faltan.
	 *
	 * @param codigo codigo de la solicitud de permisos
	 * @return true si ya se tienen los permisos
	 */
	public boolean verificaPermisos(int codigo) {

		// Returns true only when no dialog is needed; otherwise the answer arrives later in
		// onRequestPermissionsResult under the given code.
		boolean result = false;

		Log.d(TAG, "VERSION: " + android.os.Build.VERSION.SDK_INT);

		// Verifica la version del sistema
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// verifica los permisos
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, "YA TIENE PERMISOS");
				result = true;
				morePermition = true;
			} else {

				// At most three requests per tap: since case 7 calls selecImagen again, repeated
				// refusals stop after the third request and morePermition becomes false.
				if (controlPerm < 3) {
					controlPerm++;
					Log.d(TAG, "NO TIENE PERMISOS");
					String permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA};

					if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
						Log.d(TAG, "volviendo adedir permisos");

						// explicación adicional
						requestPermissions(permissions, codigo);

					} else {

						Log.d(TAG, "pidiendo permisos por primera vez");
						// Solicitar los permisos
						requestPermissions(permissions, codigo);
					}

					morePermition = true;

				} else {
					Log.d(TAG, "SE RECHAZO LA PETICION DE PERMISOS");
					morePermition = false;
				}
			}
		} else {
			// version segun permisos android 6
			result = true;
			// Before Android 6 permissions are granted at install time, so no runtime check is
			// made.
			morePermition = true;
		}

		return result;
	}

	/*
	 * Selecciona imagen del dispositivo o camera
	 */
	public void selecImagen() {

		// verifica los permisos
		if (verificaPermisos(7)) {

			if (morePermition) {

				Log.d(TAG, "=== seleciona una imagen");

				// Creamos el dialog
				final String[] array_opciones = getResources().getStringArray(R.array.opciones_array);

				AlertDialog.Builder builder = new AlertDialog.Builder(AddImage.this);
				builder.setTitle(getResources().getString(R.string.strTitleMenuOptions));

				// define el menu
				builder.setItems(array_opciones, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int posicion) {
						switch (posicion) {
							case 0:
								Log.d(TAG, "VERSION: " + android.os.Build.VERSION.SDK_INT);
								// opcion camra
								tomafoto();
								break;
							case 1:
								// opcion dispositivo
								openImage = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								// The picker result returns to onActivityResult under request code
								// 6.
								openImage.setType("image/");

								startActivityForResult(Intent.createChooser(openImage,
										getResources().getString(R.string.strTitleChooser)), 6);

								break;
							default:
								dialog.dismiss();
								break;
						}
					}
				});

				builder.show();
			}
		}
	}

	/**
	 * @brief abre la camara
	 */
	private void tomafoto() {

		Log.d(TAG, "TOMANDO FOTO");

		// Verifica la version
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Colocamos la carpeta destino y el nombre de la imagen
			rootFolder = new File(contexto.getFilesDir(), "images");
		} else {
			// Before Android 6, the photo goes into the public DCIM/Camera folder, which
			// eliminaArchivos never deletes because its path lacks the package name.
			rootFolder = new File(String.valueOf(Environment.
					getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera")));

		}

		Log.d(TAG, "folder Camera: " + rootFolder);

		// Verificamos que no exista
		if (!rootFolder.exists()) {
			Log.d(TAG, "No existe la carpeta");
			// creamos el direcorio
			rootFolder.mkdirs();
		} else {
			Log.d(TAG, "existe la carpeta");
		}

		// Tomamos el tiempo actual
		namedate = System.currentTimeMillis() / 1000;
		// Named by seconds since the epoch, so two photos taken in the same second get the same
		// name.
		nombreFoto = namedate.toString() + ".jpg";

		// arma la ruta de la imagen
		fileImg = new File(rootFolder, nombreFoto);
		rutaFoto = fileImg.getAbsolutePath();

		captureImage = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

		// Verifica la version
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// armamos la direccion del provider
			String authorities = getApplicationContext().getPackageName() + ".provider";
			// The authority must match a FileProvider declared for this package as
			// "<package>.provider", or getUriForFile throws.
			Uri imageUri = FileProvider.getUriForFile(this, authorities, fileImg);

			captureImage.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

			Log.d(TAG, "VERSION PROVIDER PATH");

			grantUriPermission(authorities, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			grantUriPermission(authorities, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		} else {

			// A plain file Uri is enough on versions before Android 6.
			captureImage.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImg));

			Log.d(TAG, "VERSION FROMFILE");
		}

		captureImage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		captureImage.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		Log.d(TAG, "llamado activity");
		// The camera writes to fileImg; onActivityResult handles code 5 from rutaFoto, set above.
		startActivityForResult(captureImage, 5);

	}

	/*
	 * Guarda Tumb
	 */
	private String guaradaTumb(Bitmap imageTumb, String namePhoto) {

		// directorio privado app_imageDir de la aplicacion
		ContextWrapper cw = new ContextWrapper(getApplicationContext());
		// getDir creates the directory if needed.
		File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

		// Archivo de la imagen
		File path_img = new File(directory, namePhoto);

		FileOutputStream fos = null;

		try {
			// PNG is lossless, so the quality value passed to compress does not change the output.
			fos = new FileOutputStream(path_img);

			// Use the compress method on the BitMap object to write image to the OutputStream
			imageTumb.compress(Bitmap.CompressFormat.PNG, calidad, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The path is returned even if writing failed, so callers get a path whether or not the
		// file exists.
		return path_img.getAbsolutePath();

	}


	/**
	 * @param uri adapta la ruta de imagen
	 * @return ruta del archivo de la imagen
	 */
	public String getPath(Uri uri) {

		String path = null, image_id = null;

		// The first column of the first row is taken as the media ID, keeping only the text after
		// the last ':', e.g. "image:42" gives "42", while "42" stays "42".
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		image_id = cursor.getString(0);
		image_id = image_id.substring(image_id.lastIndexOf(":") + 1);

		cursor.close();

		// The ID is looked up in external images to read the DATA column, the file path on disk.
		cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{image_id}, null);
		cursor.moveToFirst();
		path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		cursor.close();

		return path;

	}

	/**
	 * Starts a background multipart upload; the callbacks below finish the flow, since this method
	 * returns before the upload ends.
	 */
	private void cargaImagen(final String rutaimagen) {

		String UID = UUID.randomUUID().toString();
		// Copied into a final local so the anonymous delegate can log the old name that was sent.
		final String finalImgMedia = imgMediaOld;

		try {
			Log.d(TAG, "Cargando imagen");
			// Sends the full image as part "imagen" and the thumbnail as "short", plus the user id
			// and old image name; a null old name is sent as the text "null".
			new MultipartUploadRequest(this, UID, url)
					// sube la imagen y su miniatura
					.addFileToUpload(rutaimagen, "imagen")
					.addFileToUpload(rutaTumb, "short")
					// Añadir la informacion del artista
					.addParameter("oldImg", "" + imgMediaOld)
					.addParameter("idUser", "" + Inicio.identificador)
					// Configura los parametros la carga
					.setMaxRetries(2)
					.setNotificationConfig(new UploadNotificationConfig())
					.setDelegate(delegado = new UploadStatusDelegate() {
						@Override
						public void onProgress(Context context, UploadInfo uploadInfo) {
						}

						@Override
						public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
							// The server body is logged when there is one; otherwise the exception
							// is logged.
							Log.d(TAG, "el servidor respondio: " + (serverResponse != null ? serverResponse.getBodyAsString() : exception));
							Log.d(TAG, "Error al subir la Imagen");

							// Elimina los archivos
							eliminaArchivos(rutaimagen, rutaTumb);

							// After an upload failure the user sees the could-not-upload message,
							// without a result code.
							pasaError = new Bundle();

							// colocamos la informacion al bundle
							pasaError.putString(TITLE, getResources().getString(R.string.strNoSepudoSubir));
							pasaError.putString(CONTEN, getResources().getString(R.string.strNoSepudoSubirCont));

							// Permite enviarse
							mensaje = new Intent().setClass(AddImage.this, Mensaje.class);
							mensaje.putExtras(pasaError);

							startActivity(mensaje);

						}

						@Override
						public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
							Log.d(TAG, "Imagen subida exitosamente");
							Log.d(TAG, "el servidor respondio: " + serverResponse.getBodyAsString());
							Log.d(TAG, "imagen pasada: " + finalImgMedia);

							// Elimina los archivos
							eliminaArchivos(rutaimagen, rutaTumb);

							// resultado comes from agregaImagen.onPostExecute: -1 shows the
							// connection error, 1 the saved message (code 3 then ends the
							// activity), anything else the unexpected error with its text.
							if (resultado == -1) {
								// colocamos la informacion al bundle
								pasaError = new Bundle();
								pasaError.putString(TITLE, getResources().getString(R.string.strErrorConexion));
								pasaError.putString(CONTEN, getResources().getString(R.string.strErrorConexionContent));

								// Permite enviarse
								mensaje = new Intent().setClass(AddImage.this, Mensaje.class);
								mensaje.putExtras(pasaError);

								startActivityForResult(mensaje, 1);

							} else if (resultado == 1) {
								// colocamos la informacion al bundle
								pasaInfo = new Bundle();

								pasaInfo.putString(TITLE, getResources().getString(R.string.strImagenguardada));
								pasaInfo.putString(CONTEN, getResources().getString(R.string.strActualizoImagen));

								// Permite enviarse
								mensaje = new Intent().setClass(AddImage.this, Mensaje.class);
								mensaje.putExtras(pasaInfo);

								startActivityForResult(mensaje, 3);

							} else {
								// colocamos la informacion al bundle
								pasaError = new Bundle();

								pasaError.putString(TITLE, getResources().getString(R.string.strErrorInesperado));
								pasaError.putString(CONTEN, getResources().getString(R.string.strErrorInesperadoContent) + error);

								// Permite enviarse
								mensaje = new Intent().setClass(AddImage.this, Mensaje.class);
								mensaje.putExtras(pasaError);

								startActivityForResult(mensaje, 2);
							}
						}

						@Override
						public void onCancelled(Context context, UploadInfo uploadInfo) {
							Log.d(TAG, "Se cancelo la subida de la Imagen");
							// Elimina los archivos
							eliminaArchivos(rutaimagen, rutaTumb);

						}
					})
					.startUpload();
		} catch (Exception e) {
			// If building or starting the request throws, no callback will run, so the files are
			// deleted here.
			Log.d(TAG, "Ocurrio un erro: " + e.getMessage() + " " + e.getLocalizedMessage());
			// Elimina los archivos
			eliminaArchivos(rutaimagen, rutaTumb);
		}
	}

	/**
	 * Always deletes the thumbnail if present; the full image is deleted only when its path is
	 * inside the app's own folders.
	 */
	private void eliminaArchivos(String img, String tumb) {

		Log.d(TAG, "Eliminando archivos");

		String[] fileNameUrl = img.split("/");
		File pathImg = new File(img);
		File pathTumb = new File(tumb);
		boolean eliminado = false;

		//si el archivo existe en el disposito
		if (pathTumb.exists()) {
			//borrado del fichero
			eliminado = pathTumb.delete();
			//si se ha eliminado se informa del evento
			if (eliminado) {
				Log.d(TAG, "archivo tumb eliminado:" + tumb);
			} else {
				Log.d(TAG, "no se pudo eliminar el tumb" + tumb);
			}
		} else {
			//informa de que el archivo no existe
			Log.d(TAG, "Nose encuentra " + tumb);
		}

		eliminado = false;
		boolean enCarpetaApp = false;

		// solo se borra la foto si esta dentro de la carpeta de la aplicacion
		for (int i = 0; i < fileNameUrl.length; i++) {

			// Case-insensitive match of any path segment against the package name, e.g. a path
			// under ".../<package>/files/images/" matches while "/storage/emulated/0/DCIM/..."
			// does not, so gallery photos are kept.
			if (fileNameUrl[i].equalsIgnoreCase(getApplicationContext().getPackageName())) {
				enCarpetaApp = true;
			}
		}

		if (enCarpetaApp) {
			//si el archivo existe en el disposito
			if (pathImg.exists()) {
				//borrado del fichero
				eliminado = pathImg.delete();
				//si se ha eliminado se informa del evento
				if (eliminado) {
					Log.d(TAG, "foto eliminada:" + img);
				} else {
					Log.d(TAG, "no se pudo eliminar la imagen" + img);
				}
			} else {
				//informa de que el archivo no existe
				Log.d(TAG, "No se encuentra " + img);
			}
		} else {
			Log.d(TAG, "Es de la galeria");
		}
	}

	/**
	 * @brief vereifica el estado de la imagen
	 */
	public void guardaImagen() {

		if (setImage) {
			// Reads the slot's current image name to send as "oldImg"; numImage values other than
			// 1 to 3 leave imgMediaOld unchanged.
			switch (numImage) {
				case 1:
					imgMediaOld = multimedia.getImg_galery1();
					break;
				case 2:
					imgMediaOld = multimedia.getImg_galery2();
					break;
				case 3:
					imgMediaOld = multimedia.getImg_galery3();
					break;
			}

			// The database write and the upload start run off the main thread in agregaImagen.
			new agregaImagen().execute();


		} else {
			// Muestra el mensaje de informacion
			// colocamos la informacion al bundle
			pasaError = new Bundle();
			pasaError.putString(TITLE, getResources().getString(R.string.strErrorImagen));
			pasaError.putString(CONTEN, getResources().getString(R.string.strErrorImagenContent));

			// Permite enviarse
			mensaje = new Intent().setClass(this, Mensaje.class);
			mensaje.putExtras(pasaError);

			// Request code 1 needs no action in onActivityResult, so the activity stays open for
			// another try.
			startActivityForResult(mensaje, 1);

		}

	}

	/**
	 * @breif Inserta la imagen
	 */
	public class agregaImagen extends AsyncTask<String, Void, Integer> {
		/**
		 * Opens the progress screen, stores the new image name for the slot, then starts the
		 * upload; returns 1 when both calls return without one of the caught exceptions, else -1.
		 */
		@Override
		protected Integer doInBackground(String... datos) {
			// Popup progreso de carga
			Log.d(TAG, "=== Guardando imagen de galeria");

			infoCarga = new Bundle();
			infoCarga.putString("textoCarga", getResources().getString(R.string.strGuardandoImagen));

			estadoCarga = new Intent().setClass(AddImage.this, ProgresoCarga.class);
			estadoCarga.putExtras(infoCarga);

			// Muestra en actividad Carga
			startActivity(estadoCarga);

			// Starts pessimistic so any caught failure returns -1.
			int resutado = -1;
			try {
				// Conectamos con las base de datos
				Connection con = ConexionSQL.conectar();

				CONSULTAS_SQL.cargaImagenGalery(con, mHelper, "MEDIA_" + Inicio.identificador + "_" + nombreFoto, numImage);

				// Carga la imagenoen dl servicio externo
				cargaImagen(rutaFoto);

				// 1 means only that the upload was queued; its real outcome reaches the delegate
				// in cargaImagen.
				resutado = 1;

			} catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
				// The message is kept in error for the unexpected-error text; the upload is
				// skipped because cargaImagen comes after the failing call.
				Log.d(TAG, "Error al actualizar la informacion dl artista " + e.getMessage());
				error = e.getMessage();
				resutado = -1;
			}

			return resutado;

		}

		@Override
		protected void onPostExecute(Integer result) {
			// Passes the task's result to the upload delegate, which reads it in onCompleted.
			resultado = result;
		}
	}
}
