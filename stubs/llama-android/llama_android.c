/*
 * Stand-in for the llama-android JNI library (libllama-android.so), not a language model.
 * It implements the five natives of
 * com.lorvevia.offlineaigirlfriend.data.inference.LlamaCppInferenceEngine:
 * - nativeInitialize opens the model file and reads its header: it must start with the GGUF magic.
 *   The file stays open as the loaded model until nativeRelease.
 * - nativeGenerate computes a reply from the conversation it is given: it mirrors the words of the
 *   last user message (I/you swapped), names its longest other word as the topic, addresses the
 *   user with the "[Your Name]" tag that the app replaces with the user's name, and ends with the
 *   "[emotion: X]" tag that the app parses, X chosen by the first mood word of the message.
 *   The reply is produced one token (word) at a time, at most maxTokens, and stops when
 *   nativeCancel is called; what was produced so far is returned.
 * Built by the Maven build with gcc into target/native (app-pom.xml).
 */
#include <jni.h>
#include <ctype.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define JNI_FN(name) Java_com_lorvevia_offlineaigirlfriend_data_inference_LlamaCppInferenceEngine_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *model;
static volatile int cancelled;

static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c) (*env)->ThrowNew(env, c, msg);
}

static void release_model(void) {
    if (model) fclose(model);
    model = NULL;
}

JNIEXPORT jboolean JNICALL JNI_FN(nativeInitialize)(JNIEnv *env, jobject self, jstring path,
        jint n_ctx, jint n_threads, jint n_threads_batch) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (!p) return JNI_FALSE;
    FILE *f = fopen(p, "rb");
    char magic[4];
    int ok = f && fread(magic, 1, 4, f) == 4 && memcmp(magic, "GGUF", 4) == 0;
    if (!ok) fprintf(stderr, "llama-android: %s is not a readable GGUF file\n", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (!ok) {
        if (f) fclose(f);
        return JNI_FALSE;
    }
    pthread_mutex_lock(&lock);
    release_model();
    model = f;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI_FN(nativeIsReady)(JNIEnv *env, jobject self) {
    return model ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL JNI_FN(nativeCancel)(JNIEnv *env, jobject self) {
    cancelled = 1;
}

JNIEXPORT void JNICALL JNI_FN(nativeRelease)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    release_model();
    pthread_mutex_unlock(&lock);
}

/* A growing string. */
typedef struct { char *s; size_t len, cap; } buf;

static void put(buf *b, const char *s, size_t n) {
    if (b->len + n + 1 > b->cap) {
        b->cap = (b->len + n + 1) * 2;
        b->s = realloc(b->s, b->cap);
    }
    memcpy(b->s + b->len, s, n);
    b->len += n;
    b->s[b->len] = 0;
}

static void puts_(buf *b, const char *s) { put(b, s, strlen(s)); }

static int word_char(unsigned char c) { return isalnum(c) || c == '\'' || c >= 0x80; }

/* A letter: ASCII or a UTF-8 lead byte, but not 0xED, which leads the surrogates (emoji) in the
   modified UTF-8 of JNI strings. */
static int letter(unsigned char c) { return isalpha(c) || (c >= 0xC0 && c != 0xED); }

static int is_word(const char *w, size_t n, const char *list) {
    /* list: space-separated lower-case words */
    for (const char *p = list; *p;) {
        size_t m = strcspn(p, " ");
        if (m == n && strncasecmp(p, w, n) == 0) return 1;
        p += m;
        while (*p == ' ') p++;
    }
    return 0;
}

static const char *reflect(const char *w, size_t n) {
    static const char *pairs[] = {
        "i", "you", "me", "you", "my", "your", "mine", "yours", "am", "are", "myself", "yourself",
        "i'm", "you're", "i've", "you've", "i'll", "you'll", "you", "I", "your", "my",
        "yours", "mine", "you're", "I'm", "yourself", "myself", NULL };
    for (int i = 0; pairs[i]; i += 2)
        if (strlen(pairs[i]) == n && strncasecmp(pairs[i], w, n) == 0) return pairs[i + 1];
    return NULL;
}

static const char *emotion_of(const char *w, size_t n) {
    static const char *moods[] = {
        "Affection", "love loved miss missed heart hug hugs care",
        "Comfort", "sad bad upset tired lonely sorry cry hurt stressed",
        "Upbeat", "happy great excited awesome good won fun",
        "Playful", "haha lol joke funny play game silly",
        "Flirty", "cute beautiful kiss pretty handsome date",
        "Scared", "scared afraid scary dark nightmare",
        "Thirsty", "thirsty drink water", NULL };
    for (int i = 0; moods[i]; i += 2)
        if (is_word(w, n, moods[i + 1])) return moods[i];
    return NULL;
}

/* The reply to one message: "[Your Name], <mirrored words>? Tell me more about <topic>. [emotion: X]" */
static void compose(buf *out, const char *msg) {
    const char *emotion = NULL, *topic = NULL;
    size_t topic_len = 0;
    buf mirror = {0};
    for (const char *p = msg; *p;) {
        while (*p && !word_char((unsigned char) *p)) p++;
        const char *w = p;
        while (*p && word_char((unsigned char) *p)) p++;
        size_t n = p - w;
        if (!n) break;
        const char *r = reflect(w, n);
        if (mirror.len) put(&mirror, " ", 1);
        if (r) puts_(&mirror, r);
        else {
            put(&mirror, w, n);
            if (n > topic_len && letter((unsigned char) *w) && !is_word(w, n, "about because would "
                    "could should there their where which while this that what with have been")) {
                topic = w;
                topic_len = n;
            }
        }
        if (!emotion) emotion = emotion_of(w, n);
    }
    puts_(out, "[Your Name]");
    if (mirror.len) {
        puts_(out, ", ");
        puts_(out, mirror.s);
    }
    puts_(out, "?");
    if (topic) {
        puts_(out, " Tell me more about ");
        put(out, topic, topic_len);
        puts_(out, ".");
    }
    puts_(out, " [emotion: ");
    puts_(out, emotion ? emotion : "Neutral");
    puts_(out, "]");
    free(mirror.s);
}

JNIEXPORT jstring JNICALL JNI_FN(nativeGenerate)(JNIEnv *env, jobject self, jobjectArray roles,
        jobjectArray contents, jint max_tokens) {
    if (!model) {
        throw_new(env, "java/lang/IllegalStateException", "Model not loaded");
        return NULL;
    }
    cancelled = 0;
    /* The last user turn; its last paragraph is the latest message (the app joins a role's
       consecutive messages, and the system prompt, with blank lines). */
    jsize turns = (*env)->GetArrayLength(env, roles);
    jstring content = NULL;
    for (jsize i = turns - 1; i >= 0 && !content; i--) {
        jstring role = (*env)->GetObjectArrayElement(env, roles, i);
        const char *r = (*env)->GetStringUTFChars(env, role, NULL);
        if (strcmp(r, "user") == 0) content = (*env)->GetObjectArrayElement(env, contents, i);
        (*env)->ReleaseStringUTFChars(env, role, r);
    }
    buf reply = {0};
    puts_(&reply, "");
    if (content) {
        const char *c = (*env)->GetStringUTFChars(env, content, NULL);
        const char *last = c, *p;
        while ((p = strstr(last, "\n\n")) && p[2]) last = p + 2;
        compose(&reply, last);
        (*env)->ReleaseStringUTFChars(env, content, c);
    }
    /* Emit the reply token by token; a token is a word with the spaces before it. */
    buf out = {0};
    puts_(&out, "");
    const char *p = reply.s;
    struct timespec pause = {0, 10 * 1000 * 1000};
    for (int tokens = 0; *p && tokens < max_tokens && !cancelled; tokens++) {
        const char *start = p;
        while (*p == ' ') p++;
        while (*p && *p != ' ') p++;
        put(&out, start, p - start);
        nanosleep(&pause, NULL);
    }
    jstring result = (*env)->NewStringUTF(env, out.s);
    free(reply.s);
    free(out.s);
    return result;
}
