/*
 * Shows a searchable, filterable list of institutions and opens a chosen one's website through an
 * external viewer. InstitutionPortalScreen holds three pieces of UI state: the search text, the
 * ownership choice and whether the ownership menu is open. It derives the visible list from the
 * fixed data that institutionList returns. Each visible entry is drawn by InstitutionCard, which
 * holds no state and passes its button click back to the screen, where the website string becomes
 * an ACTION_VIEW intent. The top bar icon only calls onBack, so leaving the screen is up to the
 * caller.
 */
package com.galvira.mycbtapp.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The opt-in is needed because TopAppBar is marked experimental in Material3; without it the call
 * below would not compile.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InstitutionPortalScreen(onBack: () -> Unit) {
    // The context is read during composition and captured by each card's click lambda, because
    // starting an activity needs a Context and composition locals cannot be read inside the click
    // callback.
    val context = LocalContext.current
    // Plain remember keeps this value across recompositions but not across activity recreation, so
    // the search text returns to empty when the activity is recreated, for example on rotation.
    var search by remember { mutableStateOf("") }
    // "All" is a sentinel that the filter below treats as no ownership restriction. Every other
    // value is compared exactly against each institution's ownership string.
    var ownership by remember { mutableStateOf("All") }
    // This only controls the dropdown's visibility. The ownership button sets it to true, and both
    // picking an item and dismissing the menu set it back to false.
    var menuExpanded by remember { mutableStateOf(false) }
    // With no keys, the list is built once each time the screen enters composition, so the same
    // instances back the filter and the lazy item keys.
    val institutions = remember { institutionList() }
    // Matches name or state against the search text, then narrows by ownership unless "All" is chosen
    val filtered = remember(search, ownership) {
        // Because search and ownership are the remember keys, the filter runs only when one of
        // them changes. Worked example: searching "kwara" with "All" matches three entries by
        // their state field; switching to "Federal" leaves one. A search of only spaces counts as
        // blank and shows everything, but other text is not trimmed, so " kwara" matches only
        // where a space comes before it.
        institutions.filter { inst ->
            (search.isBlank() || inst.name.contains(search, ignoreCase = true) || inst.state.contains(search, ignoreCase = true)) &&
                (ownership == "All" || inst.ownership == ownership)
        }
    }

    // Scaffold hands the top bar's height to the content as padding, and the Column below applies
    // it so the list starts under the bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Institution Portal") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.School, contentDescription = null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(MaterialTheme.colorScheme.background)
        ) {
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp)) {
                Text("Explore Institutions", fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(4.dp))
                Text(
                    "Search for universities and visit their official websites directly.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp
                )
                Spacer(Modifier.height(14.dp))
                // Each keystroke writes search, which changes a remember key above, refilters the
                // list and updates the count and cards in the same recomposition.
                OutlinedTextField(
                    value = search,
                    onValueChange = { search = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Search by name or state") },
                    leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                    singleLine = true,
                    shape = RoundedCornerShape(14.dp)
                )
                Spacer(Modifier.height(10.dp))
                // DropdownMenu positions itself relative to its parent layout, so wrapping the
                // button and menu in one Box makes the menu open at the button.
                Box(contentAlignment = Alignment.TopStart) {
                    Button(onClick = { menuExpanded = true }, shape = RoundedCornerShape(12.dp)) {
                        Icon(Icons.Filled.School, contentDescription = null)
                        Spacer(Modifier.width(8.dp))
                        // The button shows the raw ownership value, such as "All". The menu items
                        // below add " Universities" only to their display text, not to the stored
                        // value.
                        Text(ownership)
                    }
                    // Tapping outside the menu closes it without changing the ownership choice.
                    DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                        // These strings must match the ownership values in institutionList
                        // exactly, because the filter compares them exactly. A spelling change on
                        // either side would make that option show nothing.
                        listOf("All", "Federal", "State", "Private").forEach { option ->
                            DropdownMenuItem(
                                text = { Text("$option Universities") },
                                onClick = {
                                    ownership = option
                                    menuExpanded = false
                                }
                            )
                        }
                    }
                }
            }
            // The count reflects both the search and the ownership filter. With a blank search it
            // reads 55 for "All", 22 for "Federal", 23 for "State" and 10 for "Private", given the
            // data below.
            Text(
                "${filtered.size} institutions found",
                modifier = Modifier.padding(16.dp, 0.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp
            )
            Spacer(Modifier.height(8.dp))

            // fillMaxSize here takes the height left under the header, and only the cards in view
            // are composed. The bottom content padding keeps the last card clear of the screen
            // edge.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // LazyColumn requires keys to be unique, so institution names must stay distinct
                // in the data. The click turns the website string into a URI and asks the system
                // for any app that can view it, so each website string needs its scheme, as every
                // current entry has.
                items(filtered, key = { it.name }) { inst ->
                    InstitutionCard(
                        institution = inst,
                        onVisitWebsite = {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(inst.website)))
                        }
                    )
                }
            }
        }
    }
}

/**
 * Draws one institution as a card with a badge row, a website row and a button. It only reads
 * fields from the given institution, and the button calls the lambda the caller supplies.
 */
@Composable
private fun InstitutionCard(institution: Institution, onVisitWebsite: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The 52 dp surface is a fixed-size icon badge. Its size, together with the 12 dp
                // spacer, is the width taken away from the text column.
                Surface(
                    modifier = Modifier.size(52.dp),
                    shape = RoundedCornerShape(14.dp),
                    color = MaterialTheme.colorScheme.primaryContainer
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(Icons.Filled.School, contentDescription = null)
                    }
                }
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives the text column all the row width left after the badge and
                // spacer, so long names wrap to two lines and then end in an ellipsis instead of
                // pushing the row wider.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        institution.name,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(institution.state, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                    Spacer(Modifier.height(3.dp))
                    // The ownership chip adds " University" to the stored value, so "Federal" is
                    // shown as "Federal University".
                    Surface(shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.secondaryContainer) {
                        Text(
                            "${institution.ownership} University",
                            modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Language, contentDescription = null, modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(7.dp))
                // weight(1f) confines the website text to the width left after the globe icon.
                // With maxLines = 1, a long address is cut with an ellipsis, while the full string
                // is still what the button opens.
                Text(institution.website, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
            Spacer(Modifier.height(12.dp))
            // The button does not build the intent itself. It calls onVisitWebsite, which the
            // screen binds to this card's website, so the card stays free of Context.
            Button(
                onClick = onVisitWebsite,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
            ) {
                Text("Visit Website")
            }
        }
    }
}

/**
 * The fixed data source for the screen. Each entry holds a name, a state label, an ownership value
 * and a website, in the order the screen reads them. The ownership value must be one of the
 * dropdown strings, and names must not repeat because they serve as list keys. The list order is
 * the display order, since the filter keeps order.
 */
private fun institutionList(): List<Institution> = listOf(
    Institution("University of Ibadan", "Oyo State", "Federal", "https://www.ui.edu.ng"),
    Institution("University of Nigeria, Nsukka", "Enugu State", "Federal", "https://www.unn.edu.ng"),
    Institution("Ahmadu Bello University, Zaria", "Kaduna State", "Federal", "https://www.abu.edu.ng"),
    Institution("Obafemi Awolowo University", "Osun State", "Federal", "https://www.oauife.edu.ng"),
    Institution("University of Abuja", "FCT Abuja", "Federal", "https://www.uniabuja.edu.ng"),
    Institution("University of Lagos", "Lagos State", "Federal", "https://www.unilag.edu.ng"),
    Institution("University of Ilorin", "Kwara State", "Federal", "https://www.unilorin.edu.ng"),
    Institution("University of Jos", "Plateau State", "Federal", "https://www.unijos.edu.ng"),
    Institution("University of Port Harcourt", "Rivers State", "Federal", "https://www.uniport.edu.ng"),
    Institution("University of Uyo", "Akwa Ibom State", "Federal", "https://www.uniuyo.edu.ng"),
    Institution("University of Maiduguri", "Borno State", "Federal", "https://www.unimaid.edu.ng"),
    Institution("Bayero University Kano", "Kano State", "Federal", "https://www.buk.edu.ng"),
    Institution("Federal University of Technology, Minna", "Niger State", "Federal", "https://www.futminna.edu.ng"),
    Institution("Federal University of Technology, Akure", "Ondo State", "Federal", "https://www.futa.edu.ng"),
    Institution("Federal University of Technology, Owerri", "Imo State", "Federal", "https://www.futo.edu.ng"),
    Institution("Federal University Gashua", "Yobe State", "Federal", "https://www.fugashua.edu.ng"),
    Institution("Federal University Dutse", "Jigawa State", "Federal", "https://www.fud.edu.ng"),
    Institution("Federal University Dutsin-Ma", "Katsina State", "Federal", "https://www.fudutsinma.edu.ng"),
    Institution("National Open University of Nigeria", "FCT Abuja", "Federal", "https://www.nouonline.net"),
    Institution("Federal University of Petroleum Resources, Effurun", "Delta State", "Federal", "https://www.fupre.edu.ng"),
    Institution("Air Force Institute of Technology", "Kaduna State", "Federal", "https://afit.edu.ng"),
    Institution("Nigerian Army University Biu", "Borno State", "Federal", "https://naub.edu.ng"),
    Institution("Niger State University / Abdulkadir Kure University", "Niger State", "State", "https://www.aku.edu.ng"),
    Institution("Ibrahim Badamasi Babangida University, Lapai", "Niger State", "State", "https://www.ibbu.edu.ng"),
    Institution("Lagos State University", "Lagos State", "State", "https://www.lasu.edu.ng"),
    Institution("Rivers State University", "Rivers State", "State", "https://www.rsu.edu.ng"),
    Institution("Abia State University", "Abia State", "State", "https://www.abiastateuniversity.edu.ng"),
    Institution("Ekiti State University", "Ekiti State", "State", "https://www.eksu.edu.ng"),
    Institution("Enugu State University of Science and Technology", "Enugu State", "State", "https://www.esut.edu.ng"),
    Institution("Olabisi Onabanjo University", "Ogun State", "State", "https://www.oouagoiwoye.edu.ng"),
    Institution("Ladoke Akintola University of Technology", "Oyo State", "State", "https://www.lautech.edu.ng"),
    Institution("Benue State University", "Benue State", "State", "https://www.bsum.edu.ng"),
    Institution("Delta State University", "Delta State", "State", "https://www.delsu.edu.ng"),
    Institution("Imo State University", "Imo State", "State", "https://www.imsu.edu.ng"),
    Institution("Nasarawa State University", "Nasarawa State", "State", "https://www.nsuk.edu.ng"),
    Institution("Kaduna State University", "Kaduna State", "State", "https://www.kasu.edu.ng"),
    Institution("Plateau State University", "Plateau State", "State", "https://www.plasu.edu.ng"),
    Institution("Kwara State University", "Kwara State", "State", "https://www.kwasu.edu.ng"),
    Institution("Osun State University", "Osun State", "State", "https://www.uniosun.edu.ng"),
    Institution("Taraba State University", "Taraba State", "State", "https://www.tsuniversity.edu.ng"),
    Institution("Akwa Ibom State University", "Akwa Ibom State", "State", "https://www.aksu.edu.ng"),
    Institution("Gombe State University", "Gombe State", "State", "https://www.gsu.edu.ng"),
    Institution("Kebbi State University of Science and Technology", "Kebbi State", "State", "https://www.ksusta.edu.ng"),
    Institution("Umar Musa Yar'Adua University", "Katsina State", "State", "https://www.umyu.edu.ng"),
    Institution("Sokoto State University", "Sokoto State", "State", "https://www.ssu.edu.ng"),
    Institution("Baze University", "FCT Abuja", "Private", "https://bazeuniversity.edu.ng"),
    Institution("Bingham University", "Nasarawa State", "Private", "https://binghamuni.edu.ng"),
    Institution("Nile University of Nigeria", "FCT Abuja", "Private", "https://nileuniversity.edu.ng"),
    Institution("Veritas University", "FCT Abuja", "Private", "https://www.veritas.edu.ng"),
    Institution("Salem University", "Kogi State", "Private", "https://salemuniversity.edu.ng"),
    Institution("Al-Hikmah University", "Kwara State", "Private", "https://www.alhikmah.edu.ng"),
    Institution("Redeemer's University", "Osun State", "Private", "https://run.edu.ng"),
    Institution("Pan-Atlantic University", "Lagos State", "Private", "https://www.pau.edu.ng"),
    Institution("Lead City University", "Oyo State", "Private", "https://www.lcu.edu.ng"),
    Institution("Mountain Top University", "Ogun State", "Private", "https://mtu.edu.ng")
)
