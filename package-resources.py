#!/usr/bin/env python3
"""Build step run by Maven (pom.xml, antrun): unpacks the AARs that Maven resolved (listed in
target/aars.properties) so that their classes land in target/classes, pins R.java's ids with a
generated public.xml, packages the app's and the libraries' resources with Debian's aapt into
target/resources.apk for Robolectric, and compiles the libraries' R classes."""
import glob, os, re, subprocess, zipfile

RES, T = "src/main/res", "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

res_dirs, packages = [], []
for line in open(f"{T}/aars.properties"):
    if "=" not in line or line.startswith("#"):
        continue
    key, path = line.strip().replace("\\", "").split("=", 1)
    out = f"{T}/aars/{key.replace(':', '_')}"
    zipfile.ZipFile(path).extractall(out)
    if os.path.exists(f"{out}/classes.jar"):
        zipfile.ZipFile(f"{out}/classes.jar").extractall(f"{T}/classes")
    for xml in glob.glob(f"{out}/res/*/*.xml"):
        text = open(xml, encoding="utf-8").read()
        # aapt1 knows neither <id name=…/> in values nor android:lStar (API 31); as an app
        # attribute, lStar keeps its R.styleable field.
        fixed = text.replace("<id name=", '<item type="id" name=').replace(
            '<attr name="android:lStar"/>', '<attr format="float" name="android_lStar"/>')
        if fixed != text:
            open(xml, "w", encoding="utf-8").write(fixed)
    if os.path.isdir(f"{out}/res"):
        res_dirs += ["-S", f"{out}/res"]
    if os.path.exists(f"{out}/R.txt") and os.path.getsize(f"{out}/R.txt"):
        packages.append(re.search(r'package="([\w.]+)"', open(f"{out}/AndroidManifest.xml").read())[1])

# The resources that src/main/res holds, by (type, name as R.java spells it).
have = {}
for path in glob.glob(f"{RES}/*/*"):
    kind = os.path.basename(os.path.dirname(path)).split("-")[0]
    text = open(path, encoding="utf-8", errors="ignore").read()
    if kind == "values":
        for tag, name in re.findall(r'<(string-array|string|color|style) name="([\w.]+)"', text):
            have[(tag.replace("string-", ""), name.replace(".", "_"))] = name
    else:
        name = os.path.basename(path).split(".")[0]
        have[(kind, name)] = name
    have.update({("id", name): name for name in re.findall(r"@\+id/(\w+)", text)})

public = []
r_java = open("src/main/java/com/allenia/lync/R.java", encoding="utf-8").read()
for kind, body in re.findall(r"static final class (\w+) \{(.*?)\n    \}", r_java, re.S):
    for name, value in re.findall(r"int (\w+) = (\d+);", body):
        if (kind, name) in have:
            public.append(f'    <public type="{kind}" name="{have[(kind, name)]}" id="{value}"/>')
            if kind == "id":  # ids that only layouts make (@+id) must be declared here too
                public.append(f'    <item type="id" name="{name}"/>')
os.makedirs(f"{T}/public/values", exist_ok=True)
with open(f"{T}/public/values/public.xml", "w") as out:
    out.write("<resources>\n" + "\n".join(public) + "\n</resources>\n")

os.makedirs(f"{T}/gen", exist_ok=True)
subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
                "-I", FRAMEWORK, "-S", RES, "-S", f"{T}/public", *res_dirs, "-J", f"{T}/gen",
                "--extra-packages", ":".join(packages), "-F", f"{T}/resources.apk"], check=True)
os.remove(f"{T}/gen/com/allenia/lync/R.java")
subprocess.run(["javac", "-nowarn", "-d", f"{T}/classes", *glob.glob(f"{T}/gen/**/R.java", recursive=True)],
               check=True)
