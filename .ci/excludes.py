#!/usr/bin/env python3
"""Recomputes the pom's lists of source and test files kept out of the build: compiles every source
file, drops those with errors, and repeats until the rest compiles; then the same for the tests. Run from the repo root after
`mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt`."""
import glob, os, re, subprocess, sys, tempfile

ALWAYS = ["002_lib/src/main/java/lib/common/HTTPSynchThread.java",
          "002_lib/src/main/java/lib/common/ImportFromSkBuch.java"]
def fixpoint(files, out, cp, classes):
    while True:
        todo = [f for f in files if f not in out]
        with open(classes + ".args", "w") as a:
            a.write("\n".join(todo))
        r = subprocess.run(["javac", "-nowarn", "-Xmaxerrs", "100000", "-encoding", "UTF-8", "-proc:none",
                            "-d", classes, "-cp", cp, "@" + classes + ".args"], capture_output=True, text=True)
        bad = {os.path.relpath(b) for b in re.findall(r"^(\S+\.java):\d+: error", r.stderr, re.M)}
        if r.returncode == 0 or not bad:
            return out
        out |= bad
        print(f"{len(todo)} compiled, {len(bad)} failed", file=sys.stderr)

def put(pom, marker, out):
    excl = "".join(f"\t\t\t\t\t\t<exclude>{f}</exclude>\n" for f in sorted(out))
    return re.sub(r"(<!-- " + marker + r" -->\n).*?(\t*<!-- end -->)", lambda m: m.group(1) + excl + m.group(2), pom, flags=re.S)

cp = open("target/cp.txt").read().strip()
files = sorted(glob.glob("00?_lib/src/main/java/**/*.java", recursive=True) + glob.glob("stubs/**/*.java", recursive=True))
tests = sorted(glob.glob("002_lib/src/test/java/**/*.java", recursive=True))
with tempfile.TemporaryDirectory() as d:
    out = fixpoint(files, set(ALWAYS), cp, d + "/main")
    tout = fixpoint(tests, set(), cp + ":" + d + "/main", d + "/test")
pom = open("pom.xml", encoding="utf-8").read()
pom = put(put(pom, "not compiling yet", out), "tests not compiling yet", {os.path.relpath(t, "002_lib/src/test/java") for t in tout})
open("pom.xml", "w", encoding="utf-8").write(pom)
print(f"{len(out)} of {len(files)} files and {len(tout)} of {len(tests)} tests kept out")
