// Stand-in for the SFTP server of the BZSt (KSA participant D95), reached by
// sn.nachrichtenuebertragung.SN_BZSTNachrichtenauslesung/-versendung through jsch. An Apache MINA
// SSHD server whose SFTP root "/" is a local directory (created if missing); one user logs in
// with its password or, when a file of OpenSSH public keys is given, with one of those keys.
// Start: ./run.sh sftp.SftpServer <port> <root dir> <user> <password> [authorized_keys]
package sftp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class SftpServer {

  public static void main(String[] args) throws Exception {
    SshServer sshd = start(Integer.parseInt(args[0]), Path.of(args[1]), args[2], args[3],
        args.length > 4 ? Path.of(args[4]) : null);
    System.out.println("SFTP stand-in on port " + sshd.getPort() + ", root " + args[1]);
    Thread.currentThread().join();
  }

  /** Starts the server (port 0: a free port, see getPort()); keys may be null. */
  public static SshServer start(int port, Path root, String user, String password, Path keys) throws Exception {
    Files.createDirectories(root);
    SshServer sshd = SshServer.setUpDefaultServer();
    sshd.setPort(port);
    sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
    sshd.setPasswordAuthenticator((u, p, s) -> user.equals(u) && password.equals(p));
    if (keys != null) {
      AuthorizedKeysAuthenticator erlaubt = new AuthorizedKeysAuthenticator(keys);
      sshd.setPublickeyAuthenticator((u, k, s) -> user.equals(u) && erlaubt.authenticate(u, k, s));
    }
    sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
    sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toAbsolutePath()));
    sshd.start();
    return sshd;
  }
}
