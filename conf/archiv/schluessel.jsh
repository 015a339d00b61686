// Makes the RSA key pair of the archive tools: <ziel>/publickey.dat and <ziel>/privatekey.dat,
// each one Java-serialized java.security.Key, as SN_Kodierung reads them.
// Start from the project root:  jshell -R-Dziel=run/archiv/schluessel conf/archiv/schluessel.jsh
String ziel = System.getProperty("ziel", "run/archiv/schluessel");
new java.io.File(ziel).mkdirs();
var gen = java.security.KeyPairGenerator.getInstance("RSA");
gen.initialize(2048);
var paar = gen.generateKeyPair();
try (var out = new java.io.ObjectOutputStream(new java.io.FileOutputStream(ziel + "/publickey.dat"))) { out.writeObject(paar.getPublic()); }
try (var out = new java.io.ObjectOutputStream(new java.io.FileOutputStream(ziel + "/privatekey.dat"))) { out.writeObject(paar.getPrivate()); }
/exit
