/*
 * Serializable description of an engine program: display name, executable path and arguments. A
 * path of the form host:port[:key] marks a remote engine, which parseRemote splits into a Remote.
 */
package net.calvavio.fujigoban2.computer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Program implements Serializable {
	private static final long serialVersionUID = -3889931605593673760L;
	/**
	 * Whole-string match needing a colon followed by 2 to 5 digits; "localhost:6000" and
	 * "host:6000:key" match, "host:6" does not.
	 */
	public static final String REMOTE_SERVER_PATTERN = ".*:[0-9]{2,5}:?.*$";

	/**
	 * Host, port and key parsed from a remote path; unset parts stay empty strings or port 0.
	 */
	public static class Remote {
		private String host = "";
		private int port;
		private String key = "";

		public final String getHost() {
			return host;
		}

		public final void setHost(String host) {
			this.host = host;
		}

		public final int getPort() {
			return port;
		}

		public final void setPort(int port) {
			this.port = port;
		}

		public final String getKey() {
			return key;
		}

		public final void setKey(String key) {
			this.key = key;
		}
	}

	private String name;
	private String path;
	private String[] args;

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getPath() {
		return path;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final String[] getArgs() {
		return args;
	}

	public final void setArgs(String[] args) {
		this.args = args;
	}

	/**
	 * Path first, then each argument; e.g. path "engine" with args {"--gtp"} gives {"engine",
	 * "--gtp"}. Args must be set before calling.
	 */
	public final String[] toCommandArray() {
		List<String> cmd = new ArrayList<>();
		cmd.add(path);
		cmd.addAll(Arrays.asList(args));
		return cmd.toArray(new String[args.length + 1]);
	}

	/**
	 * A null path counts as local.
	 */
	public final boolean isRemote() {
		return path != null && path.matches(REMOTE_SERVER_PATTERN);
	}

	/**
	 * 
	 * @param path remote server
	 * @return remote
	 */
	public static Remote parseRemote(String path) {
		// Splits on every colon: "host:6000:abc" gives host, 6000 and key abc. A path without a
		// colon leaves all defaults, further segments are ignored, and a non-numeric port keeps
		// the host with port 0.
		String[] paths = path.split(":");
		Remote remote = new Remote();
		try {
			if (paths.length > 1) {
				remote.setHost(paths[0]);
				remote.setPort(Integer.parseInt(paths[1]));
			}
			if (paths.length > 2) {
				remote.setKey(paths[2]);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return remote;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Equality and hash both cover args by content, name and path, so equal programs hash
		// alike.
		result = prime * result + Arrays.hashCode(args);
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Program other = (Program) obj;
		if (!Arrays.equals(args, other.args))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Program [mName=" + name + ", mPath=" + path + ", mArgs=" + Arrays.toString(args) + "]";
	}
}
