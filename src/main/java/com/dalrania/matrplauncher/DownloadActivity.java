/*
 * Downloads the game client APK into the app's external storage folder, asks the user to install
 * it, and then hands over to MainActivity. onCreate resets the progress views, reads the "mode"
 * extra and starts a background thread. In client mode that thread runs downloadClient, which
 * checks free space, retries the download until it completes, shows the install dialog, and polls
 * until an install result arrives or the game package appears. The download callbacks and the
 * install callback reach the polling thread only through the volatile flags and DownloadState. A
 * thread that returns normally ends with launchMainActivity, which passes requiredMemory along.
 */
package com.dalrania.matrplauncher;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import b.a.j;

import java.io.File;

public class DownloadActivity extends AppCompatActivity {

    /**
     * Replaced in onCreate by the "mode" extra. Only "client" makes the thread download; any other
     * value goes straight to MainActivity.
     */
    private String mode = "None";
    private Thread downloadThread = null;
    /**
     * True while a download attempt runs. The download thread and the progress callback set it,
     * the error and completion callbacks clear it, and the download thread polls it, hence
     * volatile.
     */
    private volatile boolean downloading = false;
    /**
     * Set by installLauncher's callback on the main thread and read by the polling loop in
     * downloadClient. Once it is true, that loop stops and the installed version is saved.
     */
    private volatile boolean installResultReceived = false;
    /**
     * Parent of the app's external files folder, set in onCreate. The APK is saved here, and the
     * manual-install path shows this folder.
     */
    private File storageDir = null;
    /**
     * Stays zero when the download goes ahead. Otherwise it holds the amount sent to MainActivity
     * as "needMemory", which also stops the status being marked Updated.
     */
    private long requiredMemory = 0;

    /**
     * Gives the version code of the installed game package, or 0 when the package isn't installed
     * or there is no PackageManager. From API 28 the long version code is read; older versions
     * only have the int versionCode.
     */
    private long getInstalledGameVersion() {
        PackageManager manager = getPackageManager();
        PackageInfo packageInfo = null;
        if (manager != null) {
            try {
                packageInfo = manager.getPackageInfo("com.calledor.game", PackageManager.GET_ACTIVITIES);

            } catch (PackageManager.NameNotFoundException e) {
                return 0;
            }
        }
        return
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                        (packageInfo != null ? packageInfo.getLongVersionCode() : 0) :
                        (packageInfo != null ? packageInfo.versionCode : 0);
    }

    /**
     * The work runs on its own thread because downloadClient sleeps in polling loops, which would
     * freeze the screen on the main thread. An exception is only printed, so it skips
     * launchMainActivity.
     */
    void startDownloadThread() {
        downloadThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (mode.equals("client")) {
                        downloadClient();
                        // A download skipped for lack of space leaves requiredMemory set.
                        if (requiredMemory == 0)
                            ClientManager.status = ClientManager.ClientStatus.Updated;
                    }
                    launchMainActivity();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        downloadThread.start();
    }

    /**
     * Posts to the main thread because it is called from the download thread. finish removes this
     * screen, so back doesn't return to it.
     */
    void launchMainActivity() {
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(DownloadActivity.this, MainActivity.class);
                intent.putExtra("needMemory", requiredMemory);
                startActivity(intent);

                finish();
            }
        });
    }

    /**
     * Runs on the main thread because the download thread calls it. The dialog can't be cancelled,
     * so the user must pick an install route before anything else happens here.
     */
    void showInstallDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(DownloadActivity.this);
                builder.f(R.string.install_choose_client)
                        .i(R.string.auto, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                File fileToOpen = new File(storageDir, "nornerel_client.apk");
                                if (Build.VERSION.SDK_INT >= 24) {
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setData(FileProvider.getUriForFile(getApplicationContext(), "com.dalrania.matrplauncher.contentprovider", fileToOpen));
                                } else {
                                    intent.setDataAndType(Uri.parse("file://" + fileToOpen.toString()), "application/vnd.android.package-archive");
                                }

                                DownloadActivity.this.sendBroadcast(intent);
                                // The result comes back to installLauncher, which sets
                                // installResultReceived and so ends the wait in downloadClient.
                                installLauncher.launch(intent);
                            }
                        })
                        .g(R.string.manually, new DialogInterface.OnClickListener() {
                            // The manual route explains itself in a second dialog. Its OK handler
                            // tries to show storageDir in a file manager and then ends the
                            // process, leaving the user to install the APK by hand.
                            public void onClick(DialogInterface dialog, int id) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DownloadActivity.this);
                                builder.f(R.string.client_manual)
                                        .g(R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();

                                                Uri uri = Uri.parse(storageDir + File.separator);
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setDataAndType(uri, "resource/folder");
                                                // The folder is opened only when some app can handle
                                                // this intent; otherwise the process just ends.
                                                if (intent.resolveActivityInfo(getPackageManager(), 0) != null) {
                                                    DownloadActivity.this.startActivity(intent);
                                                }

                                                android.os.Process.killProcess(android.os.Process.myPid());
                                                downloadThread.interrupt();
                                            }
                                        });
                                Dialog alert = builder.a();
                                alert.setCancelable(false);
                                alert.setCanceledOnTouchOutside(false);
                                alert.show();
                            }
                        });

                Dialog alert = builder.a();
                alert.setCancelable(false);
                alert.setCanceledOnTouchOutside(false);
                alert.show();
            }
        });
    }

    /**
     * Registered as a field initializer so that it exists before the activity starts, as
     * activity-result registration requires. It only logs and sets installResultReceived. The
     * result code is never checked, so closing the installer ends the wait too.
     */
    ActivityResultLauncher<Intent> installLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            Log.d("launcher", "onActivityResult -> resultCode: " + result.b());
            installResultReceived = true;
        }
    });


    /**
     * Runs on the download thread. It starts a fresh request each time an attempt fails, keeps
     * going until the completion callback fires, and then waits for the install.
     */
    void downloadClient() {
        final DownloadState downloadState = new DownloadState();
        downloadState.done = false;

        if (!storageDir.exists()) {
            // mkdirs also creates missing parent folders, so the request has a folder to write
            // into.
            storageDir.mkdirs();
        }

        final long availableMemory = ClientManager.getAvailableMemory(this);

        // Not enough free space: remember how much is needed and skip the download
        if (availableMemory - requiredMemory < 50 * 1024 * 1024) {
            // Example: with 30 MB free, 30 MB minus 0 is under 50 MB, so requiredMemory becomes
            // 52,428,800 and nothing is fetched.
            requiredMemory += 50 * 1024 * 1024;
            return;
        }

        while (!downloadState.done) {
            downloading = true;

            // Each attempt gets its own throttle. Its clock starts now, so the first screen update
            // comes after 100 ms.
            final ProgressThrottle throttle = new ProgressThrottle();
            throttle.lastUpdate = System.currentTimeMillis();

            // A new request is built on each pass of the loop, so an attempt that failed is
            // started again once the error callback clears downloading.
            b.a.r.a_2 mDownloadRequest = b.a.g.b(ClientManager.updater.getDownloadUrl(), storageDir.toString(), "nornerel_client.apk").a();
            mDownloadRequest.F(null);
            mDownloadRequest.D(null);
            mDownloadRequest.C(null);
            mDownloadRequest.E(new b.a.e_2() {
                @Override
                public void a(j progress) {
                    downloading = true;
                    // Limits screen updates to at most one per 100 ms of progress callbacks.
                    if (System.currentTimeMillis() - throttle.lastUpdate > 100) {
                        throttle.lastUpdate = System.currentTimeMillis();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView) findViewById(R.id.status)).setText("Скачивание клиента");
                                ((TextView) findViewById(R.id.totalsize)).setText(ClientManager.formatSize(progress.b) + " из " + ClientManager.formatSize(progress.c));
                                ProgressBar progressBar = findViewById(R.id.progressBar);
                                progressBar.setIndeterminate(false);
                                // Both values are divided by 1000 so they fit the int that
                                // ProgressBar takes. For example, 3,000,000,000 becomes 3,000,000,
                                // whereas casting the raw value would overflow.
                                progressBar.setMax((int) (progress.c / 1000));
                                progressBar.setProgress((int) (progress.b / 1000));
                            }
                        });
                    }
                }
            });

            mDownloadRequest.K(new b.a.c_2() {
                @Override
                public void a(b.a.a_2 anError) {
                    // Clearing downloading without setting done lets the wait loop exit and the
                    // outer loop start a new attempt. This is why a lost connection is retried for
                    // as long as it takes.
                    downloading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) findViewById(R.id.status)).setText("Ожидаем подключение к интернету");
                            ((TextView) findViewById(R.id.totalsize)).setText("0 MB из 0 MB");
                            ProgressBar progressBar = findViewById(R.id.progressBar);
                            progressBar.setIndeterminate(true);
                            progressBar.setMax(100);
                            progressBar.setProgress(0);
                        }
                    });
                }

                @Override
                public void b() {
                    downloading = false;
                    // done is what stops the outer loop. The final size shown is rebuilt from the
                    // bar's max, so its last three digits are lost: a max of 123,456 shows as
                    // 123,456,000.
                    downloadState.done = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressBar progressBar = findViewById(R.id.progressBar);
                            ((TextView) findViewById(R.id.totalsize)).setText(ClientManager.formatSize(progressBar.getMax() * 1000L) + " из " + ClientManager.formatSize(progressBar.getMax() * 1000L));
                            progressBar.setIndeterminate(true);
                            progressBar.setMax(100);
                            progressBar.setProgress(0);
                        }
                    });
                }
            });

            // Wait until the current attempt finishes or fails
            while (downloading) {
                try {
                    // Polls every 100 ms. An interrupt here is only printed, and the wait goes on.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a completed download. The dialog runs on the main thread while this
        // thread polls below.
        showInstallDialog();

        // Ends when installResultReceived is set, on an interrupt, or when the game package shows
        // up as installed; that last case ends the whole process.
        while (!installResultReceived) {
            try {
                if (!ClientManager.isClientInstalled(this)) {
                    // Thread.interrupted also clears the flag. Returning goes back to run, which
                    // then marks the client Updated and opens MainActivity.
                    if (Thread.interrupted())
                        return;
                    Thread.sleep(100);
                } else {
                    // Saved before the process ends, so the update isn't repeated at next launch.
                    ClientManager.updater.saveInstalledVersion(getInstalledGameVersion());
                    android.os.Process.killProcess(android.os.Process.myPid());
                    downloadThread.interrupt();
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }

        // Reached when the install result arrives before the package is seen. If the game still
        // isn't installed, this stores 0.
        ClientManager.updater.saveInstalledVersion(getInstalledGameVersion());
    }


    /**
     * Sets up the screen and storageDir before starting the thread, because the thread reads
     * storageDir and mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_download);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Cuts the external files path at "/files". For example,
        // /storage/emulated/0/Android/data/app/files becomes /storage/emulated/0/Android/data/app.
        storageDir = new File(getExternalFilesDir(null).toString().substring(0, getExternalFilesDir(null).toString().indexOf("/files")));

        ((TextView) findViewById(R.id.status)).setText("Загрузка");
        ((TextView) findViewById(R.id.totalsize)).setText("0 MB из 0 MB");
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        progressBar.setMax(100);
        progressBar.setProgress(0);

        Context context = getApplicationContext();
        b.a.h.b_2 configBuilder = b.a.h.f();
        configBuilder.c(true);
        configBuilder.d(30 * 1000);
        configBuilder.b(30 * 1000);
        b.a.g.c(context, configBuilder.a());

        Intent intent = getIntent();
        mode = intent.getStringExtra("mode");
        Log.e("launcher", "Mode: " +mode);
        startDownloadThread();
    }
}
