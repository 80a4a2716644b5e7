/*
 * Stand-in for libppc900.so, the native library of the Alvonia PIN pad (MOBIPIN / MOBIPIN5) that
 * br.com.alvonia.pinpad.PPC wraps through JNI; built by the build for runs and tests only (into
 * target/test-classes/res/libppc900.so), never shipped. It implements the 14 natives the app
 * reaches and plays the device itself instead of talking to it over the serial callbacks:
 * - it keeps the EMV table timestamp and the tables it is given (AID and CA key records) in memory;
 * - it presents the card named by the system property "card" (default "chip") from the file named
 *   by "cards.file" (default stubs/cards.properties): a chip card gives its first application found
 *   in the loaded AID table, the EMV data for the amount it is given and a PIN block built from the
 *   card's PIN; a card with refuse=true declines (AAC) even an approved online answer;
 * - it reports the model in "ppc.model" (default "MP5");
 * - "ppc.fail" = "[Native:]code" makes the next call (of that native) return code and do nothing;
 *   the property is cleared when used.
 * Return codes: 0 ok; 1002 port not open; 2010 call out of sequence; 2011 bad parameter; 2012 no
 * card before the timeout; 2020 table timestamp differs; 2021 table record malformed; 2070 no
 * application of the card in the table (2000 + the ABECS code, as the app maps them).
 * PIN blocks are ISO 9564 format 0 in clear and EncryptData only masks the data: no real keys here.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAXAIDS 32

struct aid {
	char index[3], aid[33], type[3], label[17], country[5], currency[5], mcc[5], caps[7], termtype[3];
};

static int opened;
static char stamp[11] = "0000000000";
static struct aid aids[MAXAIDS];
static int naids, nkeys;

/* the card read last: its file entries and the state of the transaction on it */
static char keys[64][32], values[64][128];
static int nvalues;
static const struct aid *app;
static char label[17], date[7], amount[13], tvr[11], arqc[17], un[9], cvmres[7];
static int chip, stage, atc, ksn;

/* ---------------------------------------------------------------- helpers */

static void in_str(JNIEnv *env, jbyteArray a, char *out, size_t n)
{
	jsize len = (*env)->GetArrayLength(env, a);
	if ((size_t) len >= n)
		len = (jsize) n - 1;
	(*env)->GetByteArrayRegion(env, a, 0, len, (jbyte *) out);
	out[len] = 0;
}

static void out_str(JNIEnv *env, jbyteArray a, const char *s)
{
	jsize cap = (*env)->GetArrayLength(env, a), len = (jsize) strlen(s);
	jbyte zero = 0;
	if (cap == 0)
		return;
	if (len > cap - 1)
		len = cap - 1;
	(*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *) s);
	(*env)->SetByteArrayRegion(env, a, len, 1, &zero);
}

static void out_byte(JNIEnv *env, jbyteArray a, int v)
{
	jbyte b = (jbyte) v;
	(*env)->SetByteArrayRegion(env, a, 0, 1, &b);
}

static void cut(char *dst, const char *src, int n)
{
	memcpy(dst, src, n);
	dst[n] = 0;
	while (n > 0 && dst[n - 1] == ' ')
		dst[--n] = 0;
}

/* System.getProperty(key) into out; 0 when unset */
static int prop(JNIEnv *env, const char *key, char *out, size_t n)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring k = (*env)->NewStringUTF(env, key);
	jstring v = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, k);
	out[0] = 0;
	if (v != NULL) {
		const char *c = (*env)->GetStringUTFChars(env, v, NULL);
		snprintf(out, n, "%s", c);
		(*env)->ReleaseStringUTFChars(env, v, c);
		(*env)->DeleteLocalRef(env, v);
	}
	(*env)->DeleteLocalRef(env, k);
	(*env)->DeleteLocalRef(env, sys);
	return out[0] != 0;
}

/* the code "ppc.fail" sets for this native, once; 0 when none */
static jlong injected(JNIEnv *env, const char *name)
{
	char v[64], *code = v, *colon;
	jclass sys;
	if (!prop(env, "ppc.fail", v, sizeof v))
		return 0;
	colon = strchr(v, ':');
	if (colon != NULL) {
		*colon = 0;
		if (strcmp(v, name) != 0)
			return 0;
		code = colon + 1;
	}
	sys = (*env)->FindClass(env, "java/lang/System");
	(*env)->CallStaticObjectMethod(env, sys, (*env)->GetStaticMethodID(env, sys, "clearProperty",
			"(Ljava/lang/String;)Ljava/lang/String;"), (*env)->NewStringUTF(env, "ppc.fail"));
	return atol(code);
}

#define ENTER(name) do { jlong f = injected(env, name); if (f != 0) return f; if (!opened) return 1002; } while (0)

static const char *value(const char *key)
{
	int i;
	for (i = 0; i < nvalues; i++)
		if (strcmp(keys[i], key) == 0)
			return values[i];
	return "";
}

/* reads the entries "<card>.<key>=<value>" of the configured card; 0 when it has no PAN */
static int load_card(JNIEnv *env)
{
	char name[64], path[1024], line[512], *eq;
	size_t n;
	FILE *f;
	if (!prop(env, "card", name, sizeof name))
		strcpy(name, "chip");
	if (!prop(env, "cards.file", path, sizeof path))
		strcpy(path, "stubs/cards.properties");
	nvalues = 0;
	if ((f = fopen(path, "r")) == NULL)
		return 0;
	n = strlen(name);
	while (fgets(line, sizeof line, f) != NULL && nvalues < 64) {
		line[strcspn(line, "\r\n")] = 0;
		if (strncmp(line, name, n) != 0 || line[n] != '.' || (eq = strchr(line, '=')) == NULL)
			continue;
		*eq = 0;
		snprintf(keys[nvalues], sizeof keys[0], "%s", line + n + 1);
		snprintf(values[nvalues++], sizeof values[0], "%s", eq + 1);
	}
	fclose(f);
	return strlen(value("pan")) >= 13;
}

/* ISO 9564 format 0: PIN field XOR the 12 PAN digits before the check digit */
static void pin_block(const char *pin, const char *pan12, char *out)
{
	char field[17];
	int i;
	snprintf(field, sizeof field, "0%X%sFFFFFFFFFFFFFF", (unsigned) strlen(pin), pin);
	for (i = 0; i < 16; i++) {
		int a = field[i] <= '9' ? field[i] - '0' : field[i] - 'A' + 10;
		int b = i < 4 ? 0 : pan12[i - 4] - '0';
		out[i] = "0123456789ABCDEF"[a ^ b];
	}
	out[16] = 0;
}

static void next_ksn(char *out)
{
	snprintf(out, 21, "FFFF9876543210E%05X", ++ksn & 0xFFFFF);
}

/* 8-byte card cryptogram over the transaction data (FNV-1a) */
static void cryptogram(const char *kind, char *out)
{
	char data[256];
	unsigned long long h = 1469598103934665603ULL;
	const char *p;
	snprintf(data, sizeof data, "%s|%s|%s|%04X|%s|%s", kind, value("pan"), amount, atc, un, date);
	for (p = data; *p; p++)
		h = (h ^ (unsigned char) *p) * 1099511628211ULL;
	snprintf(out, 17, "%016llX", h);
}

static void hex_ascii(const char *s, char *out)
{
	for (; *s; s++, out += 2)
		sprintf(out, "%02X", (unsigned char) *s);
	*out = 0;
}

/* value of one EMV tag of the card or terminal in hex; "" when the stand-in has none */
static void tag_value(const char *tag, const char *cid, char *out)
{
	int last;
	out[0] = 0;
	if (!strcmp(tag, "84")) strcpy(out, app->aid);
	else if (!strcmp(tag, "82")) strcpy(out, "1800");
	else if (!strcmp(tag, "95")) strcpy(out, tvr);
	else if (!strcmp(tag, "9C")) strcpy(out, "00");
	else if (!strcmp(tag, "9F10")) strcpy(out, "06010A03A00000");
	else if (!strcmp(tag, "9F1A") || !strcmp(tag, "5F28")) strcpy(out, app->country);
	else if (!strcmp(tag, "9F26")) strcpy(out, arqc);
	else if (!strcmp(tag, "9F27")) strcpy(out, cid);
	else if (!strcmp(tag, "9F36")) sprintf(out, "%04X", atc);
	else if (!strcmp(tag, "9F37")) strcpy(out, un);
	else if (!strcmp(tag, "9A")) strcpy(out, date);
	else if (!strcmp(tag, "9F02")) strcpy(out, amount);
	else if (!strcmp(tag, "9F03")) strcpy(out, "000000000000");
	else if (!strcmp(tag, "5F2A")) strcpy(out, app->currency);
	else if (!strcmp(tag, "9F34")) strcpy(out, cvmres);
	else if (!strcmp(tag, "9F15")) strcpy(out, app->mcc);
	else if (!strcmp(tag, "9F33")) strcpy(out, app->caps);
	else if (!strcmp(tag, "9F35")) strcpy(out, app->termtype);
	else if (!strcmp(tag, "9B")) strcpy(out, "6800");
	else if (!strcmp(tag, "9F12")) hex_ascii(label, out);
	else if (!strcmp(tag, "5F34")) sprintf(out, "%02d", atoi(value("psn")));
	else if (!strcmp(tag, "9F0D")) strcpy(out, "F040008800");
	else if (!strcmp(tag, "9F0E")) strcpy(out, "0010000000");
	else if (!strcmp(tag, "9F0F")) strcpy(out, "F040009800");
	else if (!strcmp(tag, "8E")) strcpy(out, "000000000000000042031E031F00");
	else if (!strcmp(tag, "57")) {
		sprintf(out, "%sD%s%s0000000000", value("pan"), value("expiry"), value("service"));
		if (strlen(out) % 2)
			strcat(out, "F");
	} else if (!strcmp(tag, "5F24")) {
		/* YYMM plus the last day of that month */
		int yy = atoi(value("expiry")) / 100, mm = atoi(value("expiry")) % 100;
		last = mm == 2 ? (yy % 4 ? 28 : 29) : (mm == 4 || mm == 6 || mm == 9 || mm == 11) ? 30 : 31;
		sprintf(out, "%.4s%02d", value("expiry"), last);
	}
}

/* hex TLV of the tags listed (hex tag list) that have a value */
static void emv_data(const char *list, const char *cid, char *out, size_t n)
{
	char tag[5], v[128];
	size_t len = 0;
	out[0] = 0;
	while (strlen(list) >= 2) {
		int two = (strtol((char[]) { list[0], list[1], 0 }, NULL, 16) & 0x1F) == 0x1F && strlen(list) >= 4;
		cut(tag, list, two ? 4 : 2);
		list += two ? 4 : 2;
		tag_value(tag, cid, v);
		if (v[0] && len + strlen(tag) + 2 + strlen(v) < n)
			len += sprintf(out + len, "%s%02X%s", tag, (unsigned) strlen(v) / 2, v);
	}
}

/* "RecAAII=" + the ABECS AID record from its AID length on */
static int parse_aid(const char *rec, struct aid *a)
{
	const char *d = rec + 8;
	int n;
	if (strncmp(rec, "Rec", 3) != 0 || rec[7] != '=' || strlen(d) < 118)
		return 0;
	n = (d[0] - '0') * 10 + (d[1] - '0');
	if (n < 5 || n > 16)
		return 0;
	memset(a, 0, sizeof *a);
	cut(a->index, rec + 5, 2);
	cut(a->aid, d + 2, 2 * n);
	cut(a->type, d + 34, 2);
	cut(a->label, d + 36, 16);
	a->country[0] = a->currency[0] = '0';
	cut(a->country + 1, d + 66, 3);
	cut(a->currency + 1, d + 69, 3);
	cut(a->mcc, d + 88, 4);
	cut(a->caps, d + 100, 6);
	cut(a->termtype, d + 116, 2);
	return 1;
}

/* ---------------------------------------------------------------- the 14 natives */

JNIEXPORT jlong JNICALL Java_br_com_alvonia_pinpad_PPC_OpenSerial(JNIEnv *env, jobject self, jbyteArray port)
{
	jlong f = injected(env, "OpenSerial");
	if (f != 0)
		return f;
	opened = 1;
	return 0;
}

JNIEXPORT jlong JNICALL Java_br_com_alvonia_pinpad_PPC_CloseSerial(JNIEnv *env, jobject self)
{
	ENTER("CloseSerial");
	opened = 0;
	stage = 0;
	return 0;
}

JNIEXPORT jlong JNICALL Java_br_com_alvonia_pinpad_PPC_RemoveCard(JNIEnv *env, jobject self, jbyte timeout, jbyteArray prompt)
{
	ENTER("RemoveCard");
	stage = 0;
	return 0;
}

JNIEXPORT jlong JNICALL Java_br_com_alvonia_pinpad_PPC_EMVTimeStampConfig(JNIEnv *env, jobject self, jbyte mode, jbyteArray buf)
{
	ENTER("EMVTimeStampConfig");
	if (mode == 1)
		in_str(env, buf, stamp, sizeof stamp);
	else if (mode == 0)
		out_str(env, buf, stamp);
	else
		return 2011;
	return 0;
}

JNIEXPORT jlong JNICALL Java_br_com_alvonia_pinpad_PPC_EMVTableLoad_1Buffer(JNIEnv *env, jobject self, jbyteArray acquirer,
		jbyteArray timestamp, jbyteArray aidList, jbyteArray keyList, jbyteArray registers)
{
	struct aid loaded[MAXAIDS];
	int count = 0, keycount = 0, list;
	ENTER("EMVTableLoad_Buffer");
	for (list = 0; list < 2; list++) {
		jbyteArray a = list == 0 ? aidList : keyList;
		jsize len = (*env)->GetArrayLength(env, a), p = 0;
		jbyte *b = (*env)->GetByteArrayElements(env, a, NULL);
		int ok = 1;
		while (ok && p < len && b[p] != 0) {
			char rec[1024];
			jsize l = 0;
			while (p + l < len && b[p + l] != 0 && l < (jsize) sizeof rec - 1)
				rec[l] = (char) b[p + l], l++;
			rec[l] = 0;
			p += l + 1;
			if (list == 0)
				ok = count < MAXAIDS && parse_aid(rec, &loaded[count++]);
			else
				ok = strncmp(rec, "Rec", 3) == 0 && rec[7] == '=' && strlen(rec) >= 20 && ++keycount;
		}
		(*env)->ReleaseByteArrayElements(env, a, b, JNI_ABORT);
		if (!ok)
			return 2021;
	}
	memcpy(aids, loaded, sizeof loaded);
	naids = count;
	nkeys = keycount;
	in_str(env, timestamp, stamp, sizeof stamp);
	return 0;
}

JNIEXPORT jlong JNICALL Java_br_com_alvonia_pinpad_PPC_GetFWInfo(JNIEnv *env, jobject self, jbyteArray firmware,
		jbyteArray serial, jbyteArray model, jbyteArray hardware)
{
	char m[16];
	ENTER("GetFWInfo");
	if (!prop(env, "ppc.model", m, sizeof m))
		strcpy(m, "MP5");
	out_str(env, firmware, "ALV 1.07.00");
	out_str(env, serial, "00000000000001");
	out_str(env, model, m);
	out_str(env, hardware, "REV.A");
	return 0;
}

JNIEXPORT jlong JNICALL Java_br_com_alvonia_pinpad_PPC_GetFWInfoEx(JNIEnv *env, jobject self, jbyteArray kernel,
		jbyteArray library, jbyteArray other)
{
	ENTER("GetFWInfoEx");
	out_str(env, kernel, "EMV L2 4.3i");
	out_str(env, library, "1.1.0.7");
	out_str(env, other, "");
	return 0;
}

JNIEXPORT jlong JNICALL Java_br_com_alvonia_pinpad_PPC_GetEMVCard(JNIEnv *env, jobject self, jbyte timeout, jbyte b2,
		jbyte b3, jbyteArray amt, jbyteArray day, jbyteArray hour, jbyteArray timestamp, jbyteArray r8, jbyteArray r9,
		jbyteArray appTypeOut, jbyteArray r11, jbyteArray appIndexOut, jbyteArray track1Out, jbyteArray track2Out,
		jbyteArray r15, jbyteArray panOut, jbyteArray panSeqOut, jbyteArray labelOut, jbyteArray serviceOut,
		jbyteArray holderOut, jbyteArray expiryOut, jbyteArray r22, jbyteArray r23, jlongArray atcOut, jbyteArray r25)
{
	char ts[16], track[64], key[16];
	jlong counter;
	int i, j;
	ENTER("GetEMVCard");
	in_str(env, timestamp, ts, sizeof ts);
	if (strcmp(ts, stamp) != 0)
		return 2020;
	if (!load_card(env))
		return 2012;
	chip = strcmp(value("type"), "chip") == 0;
	app = NULL;
	for (i = 1; chip && app == NULL && i < 10; i++) {
		sprintf(key, "aid.%d", i);
		for (j = 0; j < naids && app == NULL; j++)
			if (value(key)[0] && strcmp(aids[j].aid, value(key)) == 0) {
				app = &aids[j];
				sprintf(key, "label.%d", i);
				snprintf(label, sizeof label, "%s", value(key)[0] ? value(key) : app->label);
			}
	}
	if (chip && app == NULL)
		return 2070;
	in_str(env, day, date, sizeof date);
	in_str(env, amt, amount, sizeof amount);
	snprintf(track, sizeof track, "%s=%s%s", value("pan"), value("expiry"), value("service"));
	while (strlen(track) < 37)
		strcat(track, "0");
	out_byte(env, r8, chip ? 3 : 0);
	out_byte(env, r9, 0);
	out_byte(env, appTypeOut, chip ? atoi(app->type) : 0);
	out_byte(env, r11, 0);
	out_byte(env, appIndexOut, chip ? atoi(app->index) : 0);
	out_str(env, track2Out, track);
	if (!chip) {
		char t1[160];
		snprintf(t1, sizeof t1, "B%s^%s^%s%s000000000000", value("pan"), value("holder"), value("expiry"), value("service"));
		out_str(env, track1Out, t1);
	}
	out_str(env, panOut, value("pan"));
	out_byte(env, panSeqOut, chip ? atoi(value("psn")) : 0);
	out_str(env, labelOut, chip ? label : "");
	out_byte(env, serviceOut, atoi(value("service")));
	out_str(env, holderOut, value("holder"));
	out_str(env, expiryOut, value("expiry"));
	counter = atc;
	(*env)->SetLongArrayRegion(env, atcOut, 0, 1, &counter);
	stage = 1;
	return 0;
}

JNIEXPORT jlong JNICALL Java_br_com_alvonia_pinpad_PPC_CheckEMVCard(JNIEnv *env, jobject self, jbyte timeout,
		jbyteArray amt, jbyteArray cashback, jbyte txnType, jbyte a5, jbyte a6, jbyte a7, jbyte a8, jbyteArray a9, jbyte a10,
		jbyteArray a11, jbyte a12, jbyteArray a13, jbyte a14, jbyteArray a15, jbyteArray tags, jbyteArray a17,
		jbyteArray decision, jbyteArray signature, jbyteArray r20, jbyteArray r21, jbyteArray r22, jbyteArray onlinePin,
		jbyteArray pinBlock, jbyteArray ksnOut, jbyteArray emv)
{
	char a[32], list[512], block[17], k[21], data[1024];
	int caps, i;
	ENTER("CheckEMVCard");
	if (stage != 1 || !chip)
		return 2010;
	in_str(env, amt, a, sizeof a);
	for (i = 0; a[i]; i++)
		if (a[i] < '0' || a[i] > '9' || i >= 12)
			return 2011;
	snprintf(amount, sizeof amount, "%012lld", atoll(a));
	/* CVM: online PIN when the terminal capabilities (byte 2) allow it, else signature, else none */
	caps = (int) strtol((char[]) { app->caps[2], app->caps[3], 0 }, NULL, 16);
	strcpy(tvr, caps & 0x40 ? "0000040000" : "0000000000");
	strcpy(cvmres, caps & 0x40 ? "420300" : caps & 0x20 ? "1E0300" : "1F0300");
	atc++;
	snprintf(un, sizeof un, "%08X", (unsigned) rand() ^ (unsigned) time(NULL));
	cryptogram("ARQC", arqc);
	in_str(env, tags, list, sizeof list);
	emv_data(list, "80", data, sizeof data);
	out_byte(env, decision, 2);
	out_byte(env, signature, !(caps & 0x40) && (caps & 0x20));
	out_byte(env, r20, 0);
	out_byte(env, r21, 0);
	out_byte(env, r22, 0);
	out_byte(env, onlinePin, (caps & 0x40) != 0);
	if (caps & 0x40) {
		pin_block(value("pin"), value("pan") + strlen(value("pan")) - 13, block);
		next_ksn(k);
		out_str(env, pinBlock, block);
		out_str(env, ksnOut, k);
	}
	out_str(env, emv, data);
	stage = 2;
	return 0;
}

JNIEXPORT jlong JNICALL Java_br_com_alvonia_pinpad_PPC_FinishEMVCard(JNIEnv *env, jobject self, jbyte a1, jbyte a2,
		jbyte declined, jbyteArray host, jbyteArray tags, jbyteArray decision, jbyteArray emv, jbyteArray r8)
{
	char list[512], data[256];
	int approve;
	ENTER("FinishEMVCard");
	if (stage != 2)
		return 2010;
	approve = declined == 0 && strcmp(value("refuse"), "true") != 0;
	cryptogram(approve ? "TC" : "AAC", arqc);
	in_str(env, tags, list, sizeof list);
	emv_data(list, approve ? "40" : "00", data, sizeof data);
	out_byte(env, decision, approve ? 0 : 1);
	out_str(env, emv, data);
	out_str(env, r8, "");
	stage = 1;
	return 0;
}

JNIEXPORT jlong JNICALL Java_br_com_alvonia_pinpad_PPC_CapturePINBlock(JNIEnv *env, jobject self, jbyte format,
		jbyte a2, jbyte a3, jbyte a4, jint timeout, jbyte a6, jbyte a7, jbyte a8, jbyteArray a9, jbyte a10, jbyteArray prompt,
		jbyte a12, jbyteArray a13, jbyte a14, jbyteArray a15, jbyte keyIndex, jbyte a17, jbyte a18, jbyteArray a19,
		jbyte a20, jbyte a21, jbyte a22, jbyteArray pan, jbyte a24, jbyte a25, jbyte a26, jbyteArray a27, jbyte a28,
		jbyteArray a29, jbyteArray result, jbyteArray length, jbyteArray pinBlock, jbyteArray ksnOut)
{
	char p[32], block[17], k[21];
	ENTER("CapturePINBlock");
	in_str(env, pan, p, sizeof p);
	if (strlen(p) != 12 || strspn(p, "0123456789") != 12)
		return 2011;
	if (!load_card(env))
		return 2012;
	pin_block(value("pin"), p, block);
	next_ksn(k);
	out_byte(env, result, 0);
	out_byte(env, length, (int) strlen(value("pin")));
	out_str(env, pinBlock, block);
	out_str(env, ksnOut, k);
	return 0;
}

JNIEXPORT jlong JNICALL Java_br_com_alvonia_pinpad_PPC_EncryptData(JNIEnv *env, jobject self, jbyte key, jbyte mode,
		jbyteArray a3, jbyte a4, jlong len, jbyteArray data, jbyteArray out, jbyteArray ksnOut)
{
	char d[2048], k[21];
	int i;
	ENTER("EncryptData");
	in_str(env, data, d, sizeof d);
	if (len < 0 || (size_t) len != strlen(d) || strspn(d, "0123456789ABCDEFabcdef") != strlen(d))
		return 2011;
	next_ksn(k);
	/* masks each hex digit with one derived from the key index and the KSN */
	for (i = 0; d[i]; i++) {
		int v = d[i] <= '9' ? d[i] - '0' : (d[i] | 0x20) - 'a' + 10;
		d[i] = "0123456789ABCDEF"[(v ^ (key + ksn + i * 7)) & 0xF];
	}
	out_str(env, out, d);
	out_str(env, ksnOut, k);
	return 0;
}

JNIEXPORT jlong JNICALL Java_br_com_alvonia_pinpad_PPC_StopPINBlock(JNIEnv *env, jobject self)
{
	ENTER("StopPINBlock");
	return 0;
}

JNIEXPORT jlong JNICALL Java_br_com_alvonia_pinpad_PPC_CancelEMVTask(JNIEnv *env, jobject self)
{
	ENTER("CancelEMVTask");
	if (stage == 2)
		stage = 1;
	return 0;
}
