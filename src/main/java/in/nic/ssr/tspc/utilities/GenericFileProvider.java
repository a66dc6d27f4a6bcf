/*
 * Adds nothing to FileProvider; it only gives the app its own provider class.
 */
package in.nic.ssr.tspc.utilities;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
