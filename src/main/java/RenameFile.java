/*
 * Removes the first occurrence of a given text from the names of files in one directory, renaming
 * each matching file in place. It reads the -dir and -ext options, lists the directory, and prints
 * each rename before it is made. Nothing happens unless both options are given, and any exception
 * only prints its stack trace.
 */
import java.io.File;

public class RenameFile
{
	public static void main( String[] args )
	{
		try {
			if ( args.length > 0 ) {
				String dir = null, ext = null;
				for ( int i = 0, sz = args.length; i < sz; i++ ) {
					String para = args[i];
					if ( para.equalsIgnoreCase( "-dir" ) ) {
						// An option takes its value from the next argument only when that argument
						// does not start with '-'. If an option is repeated, the later value wins.
						if ( args.length > i+1 && args[i+1].charAt( 0 ) != '-' ) {
							dir = args[i+1];
						}
					} else if ( para.equalsIgnoreCase( "-ext" ) ) {
						if ( args.length > i+1 && args[i+1].charAt( 0 ) != '-' ) {
							ext = args[i+1];
						}
					}
				}
				if ( dir != null && ext != null ) {
					File fdir = new File( dir );
					if ( fdir.exists() ) {
						File[] files = fdir.listFiles();
						if ( files != null ) {
							for ( File f : files ) {
								if ( f != null ) {
									String filename = f.getName();
									int idx = filename.indexOf( ext );
									// A match at position 0 is skipped. For example, with ext
									// ".bak", the name "report.txt.bak" gives idx 10, fname1
									// "report.txt" and fname2 "", so the file becomes
									// "report.txt".
									if ( idx > 0 ) {
										String fname1 = filename.substring( 0, idx );
										String fname2 = filename.substring( idx+ext.length() );
										String fullfilename = new StringBuilder()
											.append( dir ).append( File.separator )
											.append( fname1 ).append( fname2 )
											.toString();
										System.out.println( new StringBuilder()
											.append( "rename " ).append( f.getAbsolutePath() )
											.append( " -> " ).append( fullfilename )
											.toString() );
										File dest = new File( fullfilename );
										f.renameTo( dest );
									}
								}
							}
						}
					} else {
						System.out.println( new StringBuilder()
							.append( dir ).append( " does not existed." )
							.toString() );
					}
				}
			}
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}
}
