#!/usr/bin/env python3
"""Recomputes the pom's list of source files kept out of the build: compiles every source file,
drops those with errors, and repeats until the rest compiles. Run from the repo root after
`mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt`."""
import glob, os, re, subprocess, sys, tempfile

ALWAYS = ["002_lib/src/main/java/lib/common/HTTPSynchThread.java",
          "002_lib/src/main/java/lib/common/ImportFromSkBuch.java"]
files = sorted(glob.glob("00?_lib/src/main/java/**/*.java", recursive=True) + glob.glob("stubs/**/*.java", recursive=True))
out = set(ALWAYS)
cp = open("target/cp.txt").read().strip()
while True:
    todo = [f for f in files if f not in out]
    with tempfile.TemporaryDirectory() as d:
        with open(d + "/args", "w") as a:
            a.write("\n".join(todo))
        r = subprocess.run(["javac", "-nowarn", "-Xmaxerrs", "100000", "-encoding", "UTF-8", "-proc:none",
                            "-d", d + "/c", "-cp", cp, "@" + d + "/args"], capture_output=True, text=True)
    bad = {m for m in re.findall(r"^(\S+\.java):\d+: error", r.stderr, re.M)}
    bad = {os.path.relpath(b) for b in bad}
    if r.returncode == 0 or not bad:
        break
    out |= bad
    print(f"{len(todo)} compiled, {len(bad)} failed", file=sys.stderr)
excl = "".join(f"\t\t\t\t\t\t<exclude>{f}</exclude>\n" for f in sorted(out))
pom = open("pom.xml", encoding="utf-8").read()
pom = re.sub(r"(<!-- not compiling yet -->\n).*?(\t*<!-- end -->)", lambda m: m.group(1) + excl + m.group(2), pom, flags=re.S)
open("pom.xml", "w", encoding="utf-8").write(pom)
print(f"{len(out)} of {len(files)} files kept out")
