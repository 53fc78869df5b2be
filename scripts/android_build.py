#!/usr/bin/env python3
"""Android part of the Maven build, run in generate-sources.

Unpacks the AARs that maven-dependency-plugin copied to target/aars (classes into
target/classes, test-only ones into target/test-classes), merges their manifests into the
app's, runs Debian's aapt for R.java and the resource apk, and writes the
test_config.properties that Robolectric reads. It also makes the certificate that the YouTube
stand-in serves for www.googleapis.com, and the trust store that the tests' JVM trusts it by.
"""
import filecmp, glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

PKG = "net.calroren.tennisbook"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
T = "target"
OUT = os.path.join(T, "android")
ANDROID = "http://schemas.android.com/apk/res/android"
ET.register_namespace("android", ANDROID)
ET.register_namespace("tools", "http://schemas.android.com/tools")


def unpack(aar, classes_dir):
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(OUT, "aars", name)
    stamp = os.path.join(dest, ".done")
    if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
        shutil.rmtree(dest, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        open(stamp, "w").close()
    jars = [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar"))
    cstamp = os.path.join(classes_dir, ".aar-" + name)
    if not os.path.exists(cstamp):
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for member in z.namelist():
                        if member.endswith(".class"):
                            z.extract(member, classes_dir)
        os.makedirs(classes_dir, exist_ok=True)
        open(cstamp, "w").close()
    return dest


def merge_manifest(aar_dirs):
    tree = ET.parse("src/main/AndroidManifest.xml")
    root = tree.getroot()
    app = root.find("application")
    for d in aar_dirs:
        path = os.path.join(d, "AndroidManifest.xml")
        if not os.path.exists(path):
            continue
        text = open(path, encoding="utf-8").read().replace("${applicationId}", PKG)
        lib_app = ET.fromstring(text).find("application")
        if lib_app is not None:
            for child in lib_app:
                app.append(child)
    if root.find("uses-sdk") is None:
        sdk = ET.Element("uses-sdk")
        sdk.set("{%s}minSdkVersion" % ANDROID, "16")
        sdk.set("{%s}targetSdkVersion" % ANDROID, "28")
        root.insert(0, sdk)
    out = os.path.join(OUT, "AndroidManifest.xml")
    tree.write(out, encoding="utf-8", xml_declaration=True)
    return out


def r_package(d):
    rtxt = os.path.join(d, "R.txt")
    if not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
        return None
    m = re.search(r'package="([^"]+)"', open(os.path.join(d, "AndroidManifest.xml"), encoding="utf-8").read())
    return m.group(1) if m else None


def youtube_certificate():
    d = os.path.join(T, "youtube")
    if os.path.exists(os.path.join(d, "truststore.p12")):
        return
    os.makedirs(d, exist_ok=True)
    keytool = shutil.which("keytool") or os.path.join(os.environ.get("JAVA_HOME", ""), "bin", "keytool")
    store = ["-storetype", "PKCS12", "-storepass", "changeit"]
    for args in (["-genkeypair", "-alias", "googleapis", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                  "-dname", "CN=www.googleapis.com", "-ext", "SAN=dns:www.googleapis.com",
                  "-keystore", os.path.join(d, "keystore.p12")] + store,
                 ["-exportcert", "-alias", "googleapis", "-file", os.path.join(d, "googleapis.cer"),
                  "-keystore", os.path.join(d, "keystore.p12")] + store,
                 ["-importcert", "-noprompt", "-alias", "googleapis", "-file", os.path.join(d, "googleapis.cer"),
                  "-keystore", os.path.join(d, "truststore.p12")] + store):
        if subprocess.call([keytool] + args) != 0:
            sys.exit("keytool failed")


def main():
    youtube_certificate()
    os.makedirs(OUT, exist_ok=True)
    main_aars = sorted(glob.glob(os.path.join(T, "aars", "main", "*.aar")))
    main_names = {os.path.basename(a) for a in main_aars}
    test_aars = [a for a in sorted(glob.glob(os.path.join(T, "aars", "all", "*.aar")))
                 if os.path.basename(a) not in main_names]
    main_dirs = [unpack(a, os.path.join(T, "classes")) for a in main_aars]
    for a in test_aars:
        unpack(a, os.path.join(T, "test-classes"))

    manifest = merge_manifest(main_dirs + ["stubs"])

    assets = os.path.join(OUT, "assets")
    shutil.rmtree(assets, ignore_errors=True)
    os.makedirs(assets)
    for d in main_dirs + ["src/main"]:
        if os.path.isdir(os.path.join(d, "assets")):
            shutil.copytree(os.path.join(d, "assets"), assets, dirs_exist_ok=True)

    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--min-sdk-version", "16",
           "--target-sdk-version", "28", "-M", manifest, "-I", FRAMEWORK, "-S", "src/main/res"]
    extra = []
    for d in main_dirs:
        base = os.path.basename(d)
        res = os.path.join(d, "res")
        if not base.startswith("androidx.") and os.path.isdir(res) and os.listdir(res):
            cmd += ["-S", res]
        pkg = r_package(d)
        if pkg and pkg != PKG and pkg not in extra:
            extra.append(pkg)
    gen = os.path.join(OUT, "gen")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(OUT, "resources.ap_")
    cmd += ["-A", assets, "--extra-packages", ":".join(extra), "-J", gen, "-F", apk]
    if subprocess.call(cmd) != 0:
        sys.exit("aapt failed")

    # Only changed R.java files are copied, so javac does not recompile everything.
    src = os.path.join(T, "generated-sources", "r")
    for r in glob.glob(os.path.join(gen, "**", "R.java"), recursive=True):
        dest = os.path.join(src, os.path.relpath(r, gen))
        if not os.path.exists(dest) or not filecmp.cmp(r, dest, shallow=False):
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copyfile(r, dest)

    conf = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(conf, exist_ok=True)
    with open(os.path.join(conf, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.abspath(manifest))
        f.write("android_resource_apk=%s\n" % os.path.abspath(apk))
        f.write("android_custom_package=%s\n" % PKG)


if __name__ == "__main__":
    main()
