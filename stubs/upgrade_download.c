/* Stand-in for the upgrade library's native downloader upgrade_download, which
 * com.evmero.mdmlibrary.upgrade.Utils.DownloadUtils loads: it fetches with libcurl on one connection
 * (num, the thread count, and id are accepted), from byte start on, until done or paused. */
#include <jni.h>
#include <stdatomic.h>
#include <stdio.h>
#include <fcntl.h>
#include <unistd.h>
#include <curl/curl.h>

static atomic_int running, paused;

/* A non-zero answer makes libcurl abort the transfer. */
static int progress(void *data, curl_off_t dltotal, curl_off_t dlnow, curl_off_t ultotal, curl_off_t ulnow)
{
    return paused;
}

JNIEXPORT void JNICALL Java_com_evmero_mdmlibrary_upgrade_Utils_DownloadUtils_init(JNIEnv *env, jclass cls)
{
    curl_global_init(CURL_GLOBAL_DEFAULT);
}

/* Writes url into path from byte start on: the file keeps its first start bytes (none: it is new) and
 * the rest is appended, asked for with a Range request when start > 0. */
JNIEXPORT void JNICALL Java_com_evmero_mdmlibrary_upgrade_Utils_DownloadUtils_downloadUrl(JNIEnv *env,
        jclass cls, jstring url, jstring path, jint num, jint id, jlong start)
{
    const char *u = (*env)->GetStringUTFChars(env, url, NULL);
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(p, O_WRONLY | O_CREAT | O_APPEND, 0644);
    FILE *f = fd >= 0 && ftruncate(fd, start) == 0 ? fdopen(fd, "ab") : NULL;
    if (f) {
        CURL *curl = curl_easy_init();
        curl_easy_setopt(curl, CURLOPT_URL, u);
        curl_easy_setopt(curl, CURLOPT_WRITEDATA, f);
        curl_easy_setopt(curl, CURLOPT_RESUME_FROM_LARGE, (curl_off_t) start);
        curl_easy_setopt(curl, CURLOPT_FOLLOWLOCATION, 1L);
        curl_easy_setopt(curl, CURLOPT_FAILONERROR, 1L);
        curl_easy_setopt(curl, CURLOPT_NOPROGRESS, 0L);
        curl_easy_setopt(curl, CURLOPT_XFERINFOFUNCTION, progress);
        paused = 0;
        running = 1;
        curl_easy_perform(curl);
        running = 0;
        curl_easy_cleanup(curl);
        fclose(f);
    } else if (fd >= 0)
        close(fd);
    (*env)->ReleaseStringUTFChars(env, path, p);
    (*env)->ReleaseStringUTFChars(env, url, u);
}

/* Stops the running download; true when one ran. */
JNIEXPORT jboolean JNICALL Java_com_evmero_mdmlibrary_upgrade_Utils_DownloadUtils_pauseDownload(JNIEnv *env,
        jclass cls)
{
    if (!running)
        return JNI_FALSE;
    paused = 1;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_evmero_mdmlibrary_upgrade_Utils_DownloadUtils_downloadDestory(JNIEnv *env,
        jclass cls)
{
    curl_global_cleanup();
}
