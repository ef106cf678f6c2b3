/*
 * The app's native library "core": NativeScanner.callNativeScanEx walks a directory tree on the
 * calling thread and reports to its ScanFilter (times in seconds).
 */
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

typedef struct {
	JNIEnv *env;
	jobject filter;
	jmethodID shouldEnter, acceptFile, onDirectoryScanned, onError;
} Walk;

static jboolean call_path(Walk *w, jmethodID method, const char *path) {
	jstring jpath = (*w->env)->NewStringUTF(w->env, path);
	jboolean result = (*w->env)->CallBooleanMethod(w->env, w->filter, method, jpath);
	(*w->env)->DeleteLocalRef(w->env, jpath);
	return result;
}

/* Returns 0 when the walk must end: a callback said so or threw. */
static int walk(Walk *w, const char *path, int depth, int maxDepth) {
	JNIEnv *env = w->env;
	jint dirs = 0, files = 0;
	jlong size = 0;
	jstring jpath;
	jboolean more;
	if (!call_path(w, w->shouldEnter, path))
		return !(*env)->ExceptionCheck(env);
	if ((*env)->ExceptionCheck(env))
		return 0;
	DIR *dir = opendir(path);
	if (dir == NULL) {
		jpath = (*env)->NewStringUTF(env, path);
		more = (*env)->CallBooleanMethod(env, w->filter, w->onError, jpath, (jint) errno);
		(*env)->DeleteLocalRef(env, jpath);
		return more && !(*env)->ExceptionCheck(env);
	}
	struct dirent *entry;
	while ((entry = readdir(dir)) != NULL) {
		if (strcmp(entry->d_name, ".") == 0 || strcmp(entry->d_name, "..") == 0)
			continue;
		char child[4096];
		struct stat st;
		snprintf(child, sizeof child, "%s/%s", path, entry->d_name);
		if (lstat(child, &st) != 0)
			continue;
		if (S_ISDIR(st.st_mode)) {
			dirs++;
			if (maxDepth == -1 || depth + 1 < maxDepth) {
				if (!walk(w, child, depth + 1, maxDepth)) {
					closedir(dir);
					return 0;
				}
			}
		} else if (S_ISREG(st.st_mode)) {
			files++;
			size += st.st_size;
			jpath = (*env)->NewStringUTF(env, child);
			more = (*env)->CallBooleanMethod(env, w->filter, w->acceptFile, jpath,
					(jlong) st.st_size, (jlong) st.st_mtime);
			(*env)->DeleteLocalRef(env, jpath);
			if ((*env)->ExceptionCheck(env)) {
				closedir(dir);
				return 0;
			}
			/* A refused file ends the listing of this directory only. */
			if (!more)
				break;
		}
	}
	closedir(dir);
	jpath = (*env)->NewStringUTF(env, path);
	more = (*env)->CallBooleanMethod(env, w->filter, w->onDirectoryScanned, jpath, dirs, files, size);
	(*env)->DeleteLocalRef(env, jpath);
	return more && !(*env)->ExceptionCheck(env);
}

JNIEXPORT void JNICALL Java_me_pridaria_smartcleaner_mini_core_engine_NativeScanner_callNativeScanEx(
		JNIEnv *env, jobject self, jstring path, jint maxDepth, jobject filter) {
	jclass type = (*env)->GetObjectClass(env, filter);
	Walk w = { env, filter,
		(*env)->GetMethodID(env, type, "shouldEnter", "(Ljava/lang/String;)Z"),
		(*env)->GetMethodID(env, type, "acceptFile", "(Ljava/lang/String;JJ)Z"),
		(*env)->GetMethodID(env, type, "onDirectoryScanned", "(Ljava/lang/String;IIJ)Z"),
		(*env)->GetMethodID(env, type, "onError", "(Ljava/lang/String;I)Z") };
	const char *root = (*env)->GetStringUTFChars(env, path, NULL);
	walk(&w, root, 0, maxDepth);
	(*env)->ReleaseStringUTFChars(env, path, root);
}
